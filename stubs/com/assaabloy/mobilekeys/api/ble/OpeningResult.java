/* Stand-in for the Mobile Keys SDK, which no registry serves: how a reader connection ended. */
package com.assaabloy.mobilekeys.api.ble;

public class OpeningResult {

    private final OpeningStatus openingStatus;
    private final byte[] statusPayload;

    OpeningResult(OpeningStatus openingStatus, byte[] statusPayload) {
        this.openingStatus = openingStatus;
        this.statusPayload = statusPayload;
    }

    public OpeningStatus getOpeningStatus() {
        return openingStatus;
    }

    public byte[] getStatusPayload() {
        return statusPayload;
    }
}
