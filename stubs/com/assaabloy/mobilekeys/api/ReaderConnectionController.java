/* Stand-in for the Mobile Keys SDK, which no registry serves: scanning for readers and HCE. */
package com.assaabloy.mobilekeys.api;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.assaabloy.mobilekeys.api.ble.OpeningType;
import com.assaabloy.mobilekeys.api.ble.ReaderConnectionListener;
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReaderConnectionController {

    private static final int NOTIFICATION_ID = 1;

    private final Context context;
    private final ScanConfiguration scanConfiguration;
    private final List<ReaderConnectionListener> listeners = new CopyOnWriteArrayList<>();
    private boolean hceEnabled;
    private volatile boolean scanning;

    ReaderConnectionController(Context context, ScanConfiguration scanConfiguration) {
        this.context = context;
        this.scanConfiguration = scanConfiguration;
    }

    public ScanConfiguration getScanConfiguration() {
        return scanConfiguration;
    }

    public void enableHce() {
        hceEnabled = true;
    }

    public void disableHce() {
        hceEnabled = false;
    }

    public void startScanning() {
        scanning = true;
    }

    /** Scans as the SDK's foreground service would, which shows the notification. */
    public void startForegroundScanning(Notification notification) {
        context.getSystemService(NotificationManager.class).notify(NOTIFICATION_ID, notification);
        scanning = true;
    }

    public void stopScanning() {
        scanning = false;
        context.getSystemService(NotificationManager.class).cancel(NOTIFICATION_ID);
    }

    public void addReaderConnectionListener(ReaderConnectionListener listener) {
        listeners.add(listener);
    }

    public void removeReaderConnectionListener(ReaderConnectionListener listener) {
        listeners.remove(listener);
    }

    /** The listeners that a reader reaches: none (null) unless scanning for its code and opening type. */
    public List<ReaderConnectionListener> listenersReached(int lockServiceCode, OpeningType openingType) {
        return scanning && scanConfiguration.recognizes(lockServiceCode, openingType) ? listeners : null;
    }
}
