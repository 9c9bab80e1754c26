// Stand-in for the ads SDK's ad request, which no registry here serves.
package com.google.android.gms.ads;

public final class c {
    private c() {
    }

    // Builder of a request.
    public static final class b_2 {
        public c d() {
            return new c();
        }
    }
}
