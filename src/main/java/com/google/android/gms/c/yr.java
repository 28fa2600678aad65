/*
 * Receives connection events forwarded by yq; the failure callback also carries the api and the
 * numeric client id that yq was built with.
 */
package com.google.android.gms.c;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public interface yr extends GoogleApiClient.ConnectionCallbacks {

    void onConnectionFailed(ConnectionResult connectionResult, Api<?> api, int clientId);
}
