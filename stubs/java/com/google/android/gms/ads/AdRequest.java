// Plain stand-in for the ads SDK's ad request; no ad service is reached. Written for this project;
// not Google's code.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
