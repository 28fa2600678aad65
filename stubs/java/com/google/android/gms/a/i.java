// Plain stand-in for the analytics tracker, under the name the app's code uses: hits are logged,
// not sent. Written for this project; not Google's code.
package com.google.android.gms.a;

import android.util.Log;

import java.util.Map;

public class i {
    private String screenName;

    /** Sets the screen name sent with the following hits. */
    public void a(String screenName) {
        this.screenName = screenName;
    }

    /** Sends a hit: here it is logged. */
    public void a(Map<String, String> hit) {
        Log.i("Tracker", screenName + " " + hit);
    }
}
