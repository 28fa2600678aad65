// Plain stand-in for a connection result, under the name yq uses.
package com.google.android.gms.common;

public class a_2 {
}
