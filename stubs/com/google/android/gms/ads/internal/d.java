// Stand-in for the ads SDK's ad listener, passed through to the web view factory.
package com.google.android.gms.ads.internal;

public interface d {
}
