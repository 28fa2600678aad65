// Plain stand-in for an API, under the name yq uses.
package com.google.android.gms.common.api;

public class a_2<O> {
}
