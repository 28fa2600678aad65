package com.google.android.gms.c;

import android.os.Bundle;

import com.google.android.gms.common.a_2;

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

    private static String decoded(String contentType) {
        List<String> heard = new ArrayList<>();
        z request = new z(0, "http://service.example/", heard::add, null);
        byte[] body = "Günlük".getBytes(StandardCharsets.UTF_8);
        qc<String> result = request.a(new ly(body, contentType == null ? Collections.emptyMap() : Collections.singletonMap("Content-Type", contentType)));
        request.a((Object) result.a);
        return heard.get(0);
    }

    @Test
    public void stringRequestDecodesBodyByItsCharsetAndHandsItToListener() {
        assertEquals("Günlük", decoded("text/html; charset=UTF-8"));
        assertEquals(new String("Günlük".getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1), decoded(null));
        assertEquals("Günlük", decoded("text/html; charset=bilinmeyen"));
    }

    @Test
    public void callbacksForwardToAttachedHelper() {
        com.google.android.gms.common.api.a_2<Object> api = new com.google.android.gms.common.api.a_2<>();
        List<Object> heard = new ArrayList<>();
        yq callbacks = new yq(api, 7);
        callbacks.a(new yr() {
            public void a(a_2 result, com.google.android.gms.common.api.a_2<?> forApi, int clientId) {
                heard.add(result);
                heard.add(forApi);
                heard.add(clientId);
            }

            public void a(int cause) {
                heard.add(cause);
            }

            public void a(Bundle hint) {
                heard.add(hint);
            }
        });
        Bundle hint = new Bundle();
        a_2 result = new a_2();
        callbacks.a(3);
        callbacks.a(hint);
        callbacks.a(result);
        assertEquals(List.of(3, hint, result, api, 7), heard);
    }

    @Test
    public void callbacksWithoutHelperThrowWithMessage() {
        try {
            new yq(new com.google.android.gms.common.api.a_2<>(), 1).a(1);
            fail();
        } catch (NullPointerException e) {
            assertEquals("Callbacks must be attached to a ClientConnectionHelper instance before connecting the client.", e.getMessage());
        }
    }
}
