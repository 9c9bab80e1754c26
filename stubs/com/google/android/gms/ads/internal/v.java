// Stand-in for the ads SDK's internal entry point: h() gives the web view factory, whose b(...)
// creates an AdWebViewCore over a new android.webkit.WebView.
package com.google.android.gms.ads.internal;

import android.content.Context;
import android.webkit.WebView;

import ads.webview.AdConfig;
import ads.webview.AdRequestInfo;
import ads.webview.AdWebViewCore;
import ads.webview.WebViewSettings;

public class v {
    public static v h() {
        return new v();
    }

    public AdWebViewCore b(Context context, WebViewSettings settings, boolean flag1, boolean flag2,
                           AdConfig adConfig, AdRequestInfo adRequestInfo, Object extra1, Object extra2,
                           d adListener) {
        return new AdWebViewCore(new WebView(context));
    }
}
