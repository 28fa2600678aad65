package com.google.android.gms.c;

import android.os.Bundle;

public class yq implements com.google.android.gms.common.api.c.b_2, com.google.android.gms.common.api.c.c_2 {

    public final com.google.android.gms.common.api.a_2<?> a;

    private final int b;

    private yr c_3;

    public yq(com.google.android.gms.common.api.a_2<?> api, int clientId) {
        this.a = api;
        this.b = clientId;
    }

    private void a() {
        com.google.android.gms.common.internal.c.a(c_3, "Callbacks must be attached to a ClientConnectionHelper instance before connecting the client.");
    }

    @Override
    public void a(int cause) {
        a();
        c_3.a(cause);
    }

    @Override
    public void a(Bundle bundle) {
        a();
        c_3.a(bundle);
    }

    public void a(yr helper) {
        this.c_3 = helper;
    }

    @Override
    public void a(com.google.android.gms.common.a_2 connectionResult) {
        a();

        c_3.a(connectionResult, a, b);
    }
}
