// Stand-in for the async HTTP library's response handler, under the name the app's code uses.
// Written for this project; not the library's code.
package com.a.a.a;

import b.a.a.a.e_2;

public abstract class c {

    /** Success: a 2xx status. */
    public abstract void a(int statusCode, e_2[] headers, byte[] responseBody);

    /** Failure: any other status, or an I/O error (status 0, null body). */
    public abstract void a(int statusCode, e_2[] headers, byte[] responseBody, Throwable error);

    /** Called on the caller's thread before the request goes out. */
    public void c() {
    }
}
