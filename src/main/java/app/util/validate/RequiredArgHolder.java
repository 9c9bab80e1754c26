/*
 * A constructor that passes its RequiredArg to an external static call and keeps no state, plus
 * three empty nested classes.
 */
package app.util.validate;

import ads.webview.RequiredArg;

public final class RequiredArgHolder {
    public RequiredArgHolder(RequiredArg requiredArg) {
        com.google.android.gms.common.internal.c.m(requiredArg);
    }

    public static class PlaceholderOne {
    }

    public static class PlaceholderThree {
    }

    public static class PlaceholderTwo {
    }
}
