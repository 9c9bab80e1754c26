// Stand-in for play-services' precondition helper: m(x) returns x, or throws NullPointerException
// when x is null.
package com.google.android.gms.common.internal;

import java.util.Objects;

public final class c {
    public static <T> T m(T x) {
        return Objects.requireNonNull(x);
    }
}
