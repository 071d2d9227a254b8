/* Stand-in for the Mobile Keys SDK, which no registry serves: how a door is opened. */
package com.assaabloy.mobilekeys.api.ble;

public enum OpeningType {
    PROXIMITY,
    MOTION,
    SEAMLESS,
    APPLICATION_SPECIFIC
}
