/* Stand-in for the Mobile Keys SDK, which no registry serves: what the SDK scans for. */
package com.assaabloy.mobilekeys.api.ble;

import android.os.Build;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ScanConfiguration {

    private final List<OpeningTrigger> rootOpeningTrigger;
    private final BluetoothMode bluetoothMode;
    private volatile int[] lockServiceCodes;
    private ScanMode scanMode;

    private ScanConfiguration(Builder builder) {
        rootOpeningTrigger = new CopyOnWriteArrayList<>(builder.openingTriggers);
        lockServiceCodes = new int[] {builder.lockServiceCode};
        bluetoothMode = builder.bluetoothMode;
    }

    public static class Builder {

        private final List<OpeningTrigger> openingTriggers;
        private final int lockServiceCode;
        private BluetoothMode bluetoothMode;

        public Builder(OpeningTrigger[] openingTriggers, int lockServiceCode) {
            this.openingTriggers = new ArrayList<>(Arrays.asList(openingTriggers));
            this.lockServiceCode = lockServiceCode;
        }

        public Builder setBluetoothModeIfSupported(BluetoothMode bluetoothMode) {
            this.bluetoothMode = bluetoothMode;
            return this;
        }

        public ScanConfiguration build() {
            return new ScanConfiguration(this);
        }
    }

    public void setScanMode(ScanMode scanMode) {
        this.scanMode = scanMode;
    }

    public void setLockServiceCodes(int[] lockServiceCodes) {
        this.lockServiceCodes = lockServiceCodes.clone();
    }

    /** The opening triggers scanned with; more are added to it. */
    public List<OpeningTrigger> getRootOpeningTrigger() {
        return rootOpeningTrigger;
    }

    /** Android allows no background scanning without a foreground service from O on. */
    public boolean allowBackgroundScanning() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O;
    }

    /** Whether a reader with that lock service code and opening type is scanned for. */
    public boolean recognizes(int lockServiceCode, OpeningType openingType) {
        return Arrays.stream(lockServiceCodes).anyMatch(code -> code == lockServiceCode)
                && rootOpeningTrigger.stream().anyMatch(trigger -> trigger.openingType == openingType);
    }
}
