// Plain stand-in: the interstitial under the short name the player uses.
package com.google.android.gms.ads;

import android.content.Context;

public class g extends InterstitialAd {

    public g(Context context) {
        super(context);
    }

    public void a(String adUnitId) {
        setAdUnitId(adUnitId);
    }

    public void a(a_2 listener) {
        setAdListener(listener);
    }

    public void a(c_2 request) {
        loadAd(request);
    }

    public void b() {
        show();
    }
}
