/*
 * Exercises z and yq only through calls from the tests. The first test decodes one UTF-8 body
 * under three Content-Type headers and reads what reaches the listener. The second and third
 * attach a yr recorder, or none, and check what the three connection callbacks pass on or throw.
 */
package com.google.android.gms.c;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class GmsPiecesTest {

    /**
     * Runs one parse-then-deliver round with method 0 and a null error listener. It returns the
     * first string heard, and throws IndexOutOfBoundsException if nothing was delivered.
     */
    private static String decoded(String contentType) {
        List<String> heard = new ArrayList<>();
        z request = new z(0, "http://service.example/", heard::add, null);
        // "Günlük" is 6 characters but 8 UTF-8 bytes, because each ü takes two bytes.
        byte[] body = "Günlük".getBytes(StandardCharsets.UTF_8);
        // A null content type means the response carries no headers at all.
        Response<String> result = request.parseNetworkResponse(new NetworkResponse(body, contentType == null ? Collections.emptyMap() : Collections.singletonMap("Content-Type", contentType)));
        request.deliverResponse(result.result);
        return heard.get(0);
    }

    @Test
    public void stringRequestDecodesBodyByItsCharsetAndHandsItToListener() {
        assertEquals("Günlük", decoded("text/html; charset=UTF-8"));
        // With no header, the expected text is those 8 bytes read as ISO-8859-1. That gives 8
        // characters, with each ü becoming two.
        assertEquals(new String("Günlük".getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1), decoded(null));
        // A charset name Java does not know is expected to yield the UTF-8 text.
        assertEquals("Günlük", decoded("text/html; charset=bilinmeyen"));
    }

    @Test
    public void callbacksForwardToAttachedHelper() {
        // The builder is never asked for a client; only the Api object itself is compared later.
        Api<?> api = new Api<>("test", new Api.AbstractClientBuilder<Api.Client, Api.ApiOptions.NoOptions>() {
            @Override
            public Api.Client buildClient(Context context, Looper looper, ClientSettings settings, Api.ApiOptions.NoOptions options, GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener failed) {
                return null;
            }
        }, new Api.ClientKey<>());
        List<Object> heard = new ArrayList<>();
        // Client id 7 is expected back as the last value in the failure call.
        yq callbacks = new yq(api, 7);
        callbacks.attach(new yr() {
            public void onConnectionFailed(ConnectionResult result, Api<?> forApi, int clientId) {
                heard.add(result);
                heard.add(forApi);
                heard.add(clientId);
            }

            public void onConnectionSuspended(int cause) {
                heard.add(cause);
            }

            public void onConnected(Bundle hint) {
                heard.add(hint);
            }
        });
        Bundle hint = new Bundle();
        ConnectionResult result = new ConnectionResult(ConnectionResult.SERVICE_MISSING);
        callbacks.onConnectionSuspended(3);
        callbacks.onConnected(hint);
        callbacks.onConnectionFailed(result);
        // Order follows the calls: the cause, the hint, then the result with the api and id given
        // at construction.
        assertEquals(List.of(3, hint, result, api, 7), heard);
    }

    @Test
    public void callbacksWithoutHelperThrowWithMessage() {
        try {
            // No yr is attached, so the suspension call must fail with the message checked below.
            new yq(null, 1).onConnectionSuspended(1);
            fail();
        } catch (NullPointerException e) {
            assertEquals("Callbacks must be attached to a ClientConnectionHelper instance before connecting the client.", e.getMessage());
        }
    }
}
