// Plain stand-in for the analytics tracker: hits are logged, not sent. Written for this project;
// not Google's code.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private String screenName;

    /** Sets the screen name sent with the following hits. */
    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /** Sends a hit: here it is logged. */
    public void send(Map<String, String> hit) {
        Log.i("Tracker", screenName + " " + hit);
    }
}
