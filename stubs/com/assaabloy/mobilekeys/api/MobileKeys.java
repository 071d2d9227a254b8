/* Stand-in for the Mobile Keys SDK, which no registry serves: the endpoint and its keys, as the server gives them. */
package com.assaabloy.mobilekeys.api;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MobileKeys {

    private String invitationCode;
    private List<MobileKey> keys = new ArrayList<>();
    private final List<MobileKeysListener> listeners = new CopyOnWriteArrayList<>();

    public synchronized void endpointSetup(MobileKeysCallback callback, String invitationCode) {
        List<MobileKey> serverKeys = MobileKeysServer.keys(invitationCode);
        if (serverKeys == null) {
            callback.handleMobileKeysTransactionFailed(
                    new MobileKeysException("Invitation code '" + invitationCode + "' is not known to the server"));
            return;
        }
        this.invitationCode = invitationCode;
        keys = serverKeys;
        callback.handleMobileKeysTransactionCompleted();
    }

    public synchronized void endpointUpdate(MobileKeysCallback callback) {
        if (invitationCode == null) {
            callback.handleMobileKeysTransactionFailed(new MobileKeysException("No endpoint is set up"));
            return;
        }
        List<MobileKey> serverKeys = MobileKeysServer.keys(invitationCode);
        boolean changed = serverKeys == null || !keys.equals(serverKeys);
        if (serverKeys == null) {
            // The server terminated the endpoint.
            invitationCode = null;
            serverKeys = new ArrayList<>();
        }
        keys = serverKeys;
        if (changed) {
            for (MobileKeysListener listener : listeners) {
                listener.onMobileKeysChanged(1);
            }
        }
        callback.handleMobileKeysTransactionCompleted();
    }

    public synchronized boolean isEndpointSetupComplete() throws MobileKeysException {
        return invitationCode != null;
    }

    public synchronized List<MobileKey> listMobileKeys() throws MobileKeysException {
        if (invitationCode == null) {
            throw new MobileKeysException("No endpoint is set up");
        }
        return new ArrayList<>(keys);
    }

    public void addListener(MobileKeysListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(MobileKeysListener listener) {
        listeners.remove(listener);
    }
}
