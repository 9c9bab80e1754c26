/*
 * Holds one Handler that posts work to the main thread's Looper.
 */
package ads.webview;

import android.os.Handler;
import android.os.Looper;

public final class UiHandler {
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
}
