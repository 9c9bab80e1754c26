// Stand-in for the ads SDK's overlay ad view, passed through to the overlay set-up.
package com.google.android.gms.ads.internal.overlay;

public interface s {
}
