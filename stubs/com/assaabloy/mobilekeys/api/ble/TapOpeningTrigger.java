/* Stand-in for the Mobile Keys SDK, which no registry serves: the trigger for opening by tapping the reader (proximity). */
package com.assaabloy.mobilekeys.api.ble;

import android.content.Context;

public class TapOpeningTrigger extends OpeningTrigger {

    public TapOpeningTrigger(Context context) {
        super(OpeningType.PROXIMITY);
    }
}
