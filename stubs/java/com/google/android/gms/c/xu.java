// Plain stand-in for the header parser z uses: the charset of a response and its cache entry.
package com.google.android.gms.c;

import java.util.Map;

public class xu {

    /** The charset named by the Content-Type header, ISO-8859-1 when none. */
    public static String a(Map<String, String> headers) {
        String contentType = headers == null ? null : headers.get("Content-Type");
        if (contentType != null) {
            for (String param : contentType.split(";")) {
                String[] pair = param.trim().split("=", 2);
                if (pair.length == 2 && pair[0].trim().equalsIgnoreCase("charset")) {
                    return pair[1].trim();
                }
            }
        }
        return "ISO-8859-1";
    }

    /** The cache entry of a response. */
    public static Entry a(ly response) {
        return new Entry(response.b, response.c);
    }

    public static class Entry {
        public final byte[] data;
        public final Map<String, String> headers;

        Entry(byte[] data, Map<String, String> headers) {
            this.data = data;
            this.headers = headers;
        }
    }
}
