// Stand-in for the ads SDK's (Context, boolean) type that AdWebView hands to the overlay set-up.
package com.google.android.gms.ads.internal;

import android.content.Context;

public class e {
    public e(Context context, boolean flag) {
    }
}
