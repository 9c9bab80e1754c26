// Stand-in for the ads SDK's entry point, which no registry here serves.
package com.google.android.gms.ads;

import android.content.Context;

public final class h {
    private h() {
    }

    // Initialises ads for the app id; the stand-in fetches nothing, so there is nothing to set up.
    public static void a(Context context, String id) {
    }
}
