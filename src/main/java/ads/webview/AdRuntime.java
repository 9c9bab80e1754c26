/*
 * Tells callers whether they run on the Android main thread, through a new Utils object on each
 * getUtils call.
 */
package ads.webview;

import android.os.Looper;

public final class AdRuntime {
    public static Utils getUtils() {
        return new Utils();
    }

    public static final class Utils {
        public boolean isMainThread() {
            return Looper.myLooper() == Looper.getMainLooper();
        }
    }
}
