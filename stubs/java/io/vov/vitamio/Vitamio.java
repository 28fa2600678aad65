// Plain stand-in for the Vitamio player library: it hands on to the platform's player, which
// needs no native decoders to be set up. Written for this project; not Vitamio's code.
package io.vov.vitamio;

import android.content.Context;

public class Vitamio {

    public static boolean isInitialized(Context context) {
        return true;
    }
}
