/* Stand-in for the Mobile Keys SDK, which no registry serves: the Bluetooth mode to scan with. */
package com.assaabloy.mobilekeys.api.ble;

public enum BluetoothMode {
    DUAL
}
