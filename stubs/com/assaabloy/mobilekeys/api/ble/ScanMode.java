/* Stand-in for the Mobile Keys SDK, which no registry serves: the scan mode. */
package com.assaabloy.mobilekeys.api.ble;

public enum ScanMode {
    OPTIMIZE_PERFORMANCE
}
