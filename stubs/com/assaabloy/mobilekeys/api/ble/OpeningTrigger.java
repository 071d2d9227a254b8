/* Stand-in for the Mobile Keys SDK, which no registry serves: what lets a reader open with one opening type. */
package com.assaabloy.mobilekeys.api.ble;

public abstract class OpeningTrigger {

    final OpeningType openingType;

    OpeningTrigger(OpeningType openingType) {
        this.openingType = openingType;
    }
}
