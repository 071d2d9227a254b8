/* Stand-in for the Mobile Keys SDK, which no registry serves: the trigger for opening by a twist of the phone (motion). */
package com.assaabloy.mobilekeys.api.ble;

import android.app.Application;

public class TwistAndGoOpeningTrigger extends OpeningTrigger {

    public TwistAndGoOpeningTrigger(Application application) {
        super(OpeningType.MOTION);
    }
}
