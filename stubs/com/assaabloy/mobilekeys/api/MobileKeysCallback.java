/* Stand-in for the Mobile Keys SDK, which no registry serves: the end of an endpoint transaction. */
package com.assaabloy.mobilekeys.api;

public interface MobileKeysCallback {

    void handleMobileKeysTransactionCompleted();

    void handleMobileKeysTransactionFailed(MobileKeysException exception);
}
