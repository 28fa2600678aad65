// Plain stand-in for the ads SDK's entry point; nothing to initialise here.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationId) {
    }
}
