/* Stand-in for the Mobile Keys SDK, which no registry serves: the status of an opening. */
package com.assaabloy.mobilekeys.api.ble;

public enum OpeningStatus {
    SUCCESS,
    BUSY,
    TIMED_OUT,
    REJECTED,
    OUT_OF_RANGE,
    READER_ANTI_PASSBACK,
    READER_FAILURE,
    MOTION_NOT_SUPPORTED,
    TAP_NOT_SUPPORTED,
    BLUETOOTH_COMMUNICATION_FAILED
}
