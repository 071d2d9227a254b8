/* Stand-in for the Mobile Keys SDK, which no registry serves: a failed SDK call. */
package com.assaabloy.mobilekeys.api;

public class MobileKeysException extends Exception {

    public MobileKeysException(String message) {
        super(message);
    }
}
