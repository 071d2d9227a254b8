/*
 * Stand-in for a door reader, which can't be had here, as the Mobile Keys SDK stand-in sees it.
 * open and fail play the reader's side: the SDK passes them on only while scanning for the
 * reader's lock service code with a trigger of that opening type.
 */
package com.assaabloy.mobilekeys.api.ble;

import com.assaabloy.mobilekeys.api.MobileKeysApi;

import java.util.List;

public class Reader {

    private final String name;
    private final String address;
    private final int lockServiceCode;

    public Reader(String name, String address, int lockServiceCode) {
        this.name = name;
        this.address = address;
        this.lockServiceCode = lockServiceCode;
    }

    public String address() {
        return address;
    }

    public String getName() {
        return name;
    }

    /** Answers whether the SDK passed the opening on. */
    public boolean open(OpeningType type, OpeningStatus status, byte[] statusPayload) {
        List<ReaderConnectionListener> listeners = listenersReached(type);
        if (listeners == null) {
            return false;
        }
        for (ReaderConnectionListener listener : listeners) {
            listener.onReaderConnectionOpened(this, type);
            listener.onReaderConnectionClosed(this, new OpeningResult(status, statusPayload));
        }
        return true;
    }

    /** Answers whether the SDK passed the failure on. */
    public boolean fail(OpeningType type, OpeningStatus status) {
        List<ReaderConnectionListener> listeners = listenersReached(type);
        if (listeners == null) {
            return false;
        }
        for (ReaderConnectionListener listener : listeners) {
            listener.onReaderConnectionFailed(this, type, status);
        }
        return true;
    }

    private List<ReaderConnectionListener> listenersReached(OpeningType type) {
        return MobileKeysApi.getInstance().getReaderConnectionController().listenersReached(lockServiceCode, type);
    }
}
