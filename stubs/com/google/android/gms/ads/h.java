// Stand-in for the ads SDK's entry point, which no registry here serves.
package com.google.android.gms.ads;

import android.content.Context;

public final class h {
    private static String appId;

    private h() {
    }

    // Initialises ads for the app id.
    public static void a(Context context, String id) {
        appId = id;
    }
}
