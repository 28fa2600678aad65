// Plain stand-in for a network response, under the name z uses: body bytes and headers.
package com.google.android.gms.c;

import java.util.Map;

public class ly {
    public final byte[] b;
    public final Map<String, String> c;

    public ly(byte[] body, Map<String, String> headers) {
        this.b = body;
        this.c = headers;
    }
}
