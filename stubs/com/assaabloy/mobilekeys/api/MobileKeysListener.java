/* Stand-in for the Mobile Keys SDK, which no registry serves: hears changes of the endpoint's keys. */
package com.assaabloy.mobilekeys.api;

public interface MobileKeysListener {

    void onMobileKeysChanged(int type);
}
