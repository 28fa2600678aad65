// Plain stand-in for a parsed result and its listeners, under the names z uses.
package com.google.android.gms.c;

public class qc<T> {
    public final T a;
    public final xu.Entry b;

    private qc(T result, xu.Entry entry) {
        this.a = result;
        this.b = entry;
    }

    public static <T> qc<T> a(T result, xu.Entry entry) {
        return new qc<>(result, entry);
    }

    /** Hears of a parsed result. */
    public interface b_2<T> {
        void a(T response);
    }

    /** Hears of a failed request. */
    public interface a_2 {
    }
}
