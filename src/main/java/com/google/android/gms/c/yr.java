package com.google.android.gms.c;

public interface yr extends com.google.android.gms.common.api.c.b_2 {

    void a(com.google.android.gms.common.a_2 connectionResult, com.google.android.gms.common.api.a_2<?> api, int clientId);
}
