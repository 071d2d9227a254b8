/* Stand-in for the Mobile Keys SDK, which no registry serves: its entry point, one instance. */
package com.assaabloy.mobilekeys.api;

import android.content.Context;

import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;

public class MobileKeysApi {

    private static final MobileKeysApi INSTANCE = new MobileKeysApi();

    private MobileKeys mobileKeys;
    private ReaderConnectionController readerConnectionController;
    private boolean initialized;

    public static MobileKeysApi getInstance() {
        return INSTANCE;
    }

    /** Starts from a clean state: no endpoint, not scanning, no reader listeners. */
    public synchronized void initialize(Context context, ApiConfiguration apiConfiguration, ScanConfiguration scanConfiguration) {
        mobileKeys = new MobileKeys();
        readerConnectionController = new ReaderConnectionController(context, scanConfiguration);
        initialized = context != null && apiConfiguration != null && scanConfiguration != null;
    }

    public synchronized boolean isInitialized() {
        return initialized;
    }

    public synchronized MobileKeys getMobileKeys() {
        return mobileKeys;
    }

    public synchronized ReaderConnectionController getReaderConnectionController() {
        return readerConnectionController;
    }
}
