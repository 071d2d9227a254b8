/* Stand-in for the Mobile Keys SDK, which no registry serves: the trigger for seamless opening. */
package com.assaabloy.mobilekeys.api.ble;

public class SeamlessOpeningTrigger extends OpeningTrigger {

    public SeamlessOpeningTrigger() {
        super(OpeningType.SEAMLESS);
    }
}
