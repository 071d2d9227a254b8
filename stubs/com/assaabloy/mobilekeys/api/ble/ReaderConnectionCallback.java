/* Stand-in for the Mobile Keys SDK, which no registry serves: delivers reader events to a listener. */
package com.assaabloy.mobilekeys.api.ble;

import android.content.Context;

import com.assaabloy.mobilekeys.api.MobileKeysApi;

public class ReaderConnectionCallback {

    private ReaderConnectionListener listener;

    public ReaderConnectionCallback(Context context) {
    }

    /** From now on the listener gets the reader events of the current SDK instance. */
    public void registerReceiver(ReaderConnectionListener listener) {
        this.listener = listener;
        MobileKeysApi.getInstance().getReaderConnectionController().addReaderConnectionListener(listener);
    }

    /** The registered listener gets no more reader events. */
    public void unregisterReceiver() {
        MobileKeysApi.getInstance().getReaderConnectionController().removeReaderConnectionListener(listener);
    }
}
