package com.google.android.gms.c;

import java.io.UnsupportedEncodingException;

public class z extends oa {

    private final qc.b_2<String> a;

    public z(int method, String url, qc.b_2<String> listener, qc.a_2 errorListener) {
        super(method, url, errorListener);
        this.a = listener;
    }

    @Override
    protected qc<String> a(ly response) {
        String parsed;
        try {
            parsed = new String(response.b, xu.a(response.c));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.b);
        }
        return qc.a(parsed, xu.a(response));
    }

    @Override
    protected void a(Object response) {
        a((String) response);
    }

    protected void a(String response) {
        a.a(response);
    }
}
