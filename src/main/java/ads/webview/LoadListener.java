/*
 * A single onLoaded callback, set through WebViewBridge.setLoadListener.
 */
package ads.webview;

public interface LoadListener {
    void onLoaded();
}
