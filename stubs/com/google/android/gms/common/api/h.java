// Stand-in for the play-services result callback, which no registry here serves.
package com.google.android.gms.common.api;

public interface h<R> {
    void a(R result);
}
