/*
 * Forwards Google API client connection callbacks to an attached yr helper, adding the stored api
 * and client id when a connection fails. attach must be called before any callback arrives,
 * because each callback first checks that the helper is set.
 */
package com.google.android.gms.c;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.Preconditions;

public class yq implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    public final Api<?> api;

    private final int clientId;

    /**
     * Set only by attach and null until then, so any callback that arrives earlier makes
     * checkAttached throw.
     */
    private yr helper;

    public yq(Api<?> api, int clientId) {
        this.api = api;
        this.clientId = clientId;
    }

    private void checkAttached() {
        Preconditions.checkNotNull(helper, "Callbacks must be attached to a ClientConnectionHelper instance before connecting the client.");
    }

    @Override
    public void onConnectionSuspended(int cause) {
        checkAttached();
        helper.onConnectionSuspended(cause);
    }

    @Override
    public void onConnected(Bundle bundle) {
        checkAttached();
        helper.onConnected(bundle);
    }

    public void attach(yr helper) {
        this.helper = helper;
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        checkAttached();

        // Passes the api and client id along so the helper can tell which registration failed.
        helper.onConnectionFailed(connectionResult, api, clientId);
    }
}
