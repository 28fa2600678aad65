// Plain stand-in for the API client's callback interfaces, under the names yq uses.
package com.google.android.gms.common.api;

import android.os.Bundle;

public abstract class c {

    /** Connection callbacks. */
    public interface b_2 {
        void a(int cause);

        void a(Bundle connectionHint);
    }

    /** Connection-failed listener. */
    public interface c_2 {
        void a(com.google.android.gms.common.a_2 connectionResult);
    }
}
