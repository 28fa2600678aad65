// Plain stand-in for the precondition helper yq uses.
package com.google.android.gms.common.internal;

public class c {

    /** Returns reference; a null one throws NullPointerException with the message. */
    public static <T> T a(T reference, Object message) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(message));
        }
        return reference;
    }
}
