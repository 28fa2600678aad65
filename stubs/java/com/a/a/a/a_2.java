// Stand-in for the async HTTP client, under the name the app's code uses. Written for this
// project; not the library's code. GETs through HttpURLConnection on a worker thread and answers
// on the main looper.
package com.a.a.a;

import android.os.Handler;
import android.os.Looper;

import b.a.a.a.e_2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class a_2 {
    private final Map<String, String> headers = new LinkedHashMap<>();

    /** Adds a request header. */
    public void a(String name, String value) {
        headers.put(name, value);
    }

    /** GETs url; the handler hears of it on the main looper. */
    public void a(final String url, final c handler) {
        handler.c();
        final Map<String, String> requestHeaders = new LinkedHashMap<>(headers);
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                int status = 0;
                e_2[] responseHeaders = new e_2[0];
                byte[] body = null;
                IOException error = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    for (Map.Entry<String, String> header : requestHeaders.entrySet()) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                    status = connection.getResponseCode();
                    responseHeaders = headersOf(connection);
                    InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                    body = in == null ? new byte[0] : readAll(in);
                    connection.disconnect();
                } catch (IOException e) {
                    error = e;
                }
                final int finalStatus = status;
                final e_2[] finalHeaders = responseHeaders;
                final byte[] finalBody = body;
                final Throwable finalError = error != null || status / 100 == 2 ? error
                        : new IOException("HTTP " + status + " for " + url);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (finalError == null) {
                            handler.a(finalStatus, finalHeaders, finalBody);
                        } else {
                            handler.a(finalStatus, finalHeaders, finalBody, finalError);
                        }
                    }
                });
            }
        }).start();
    }

    private static e_2[] headersOf(HttpURLConnection connection) {
        List<e_2> result = new ArrayList<>();
        for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
            if (header.getKey() != null) {
                for (String value : header.getValue()) {
                    result.add(new e_2(header.getKey(), value));
                }
            }
        }
        return result.toArray(new e_2[0]);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
