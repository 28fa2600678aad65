// Plain stand-in: the ad listener under the short name the player uses.
package com.google.android.gms.ads;

public abstract class a_2 extends AdListener {
}
