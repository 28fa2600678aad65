// Plain stand-in for the network request that z extends, under the name z uses. Written for this
// project; not Google's code.
package com.google.android.gms.c;

public abstract class oa {

    public oa(int method, String url, qc.a_2 errorListener) {
    }

    /** Parses the network response. */
    protected abstract qc<?> a(ly response);

    /** Delivers the parsed result. */
    protected abstract void a(Object response);
}
