// Plain stand-in for the ads SDK's listener. Written for this project; not Google's code.
package com.google.android.gms.ads;

public abstract class AdListener {

    /** The ad was closed. */
    public void onAdClosed() {
    }
}
