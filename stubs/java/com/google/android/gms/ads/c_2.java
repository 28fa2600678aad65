// Plain stand-in: the ad request under the short name the player uses.
package com.google.android.gms.ads;

public class c_2 extends AdRequest {

    public static class a_2 {
        public c_2 a() {
            return new c_2();
        }
    }
}
