/*
 * Operations over an ad's WebView: loading a script page, HTML or a URL; running a named script
 * function; posting messages and dispatching events to the page; adding and removing JavaScript
 * interfaces; setting up an overlay; and destroying the view. getWebViewClient exposes the client
 * side through WebViewClientBridge.
 */
package ads.webview;

import org.json.JSONObject;

public interface WebViewBridge {
    void loadScriptPage(String url);

    WebViewClientBridge getWebViewClient();

    void loadHtml(String html);

    /**
     * Takes the same arguments as AdWebViewClient.initialize, minus its trailing Object.
     */
    void showOverlay(AdRequestParams adRequestParams,
                     com.google.android.gms.ads.internal.overlay.j overlayInfo,
                     OverlayListener overlayListener,
                     com.google.android.gms.ads.internal.overlay.s adView,
                     boolean shouldReparent,
                     ActivityListener activityListener,
                     ScrollListener scrollListener,
                     com.google.android.gms.ads.internal.e previousAdSize,
                     AdEventListener adEventListener);

    void destroy();

    void loadUrl(String url);

    /**
     * The listener's onLoaded is the hook the test uses to see a page finish.
     */
    void setLoadListener(LoadListener listener);

    void evaluateScript(String script, String data);

    void sendMessage(String msg, JSONObject obj);

    void addJsInterface(String name, JsInterface jsInterface);

    void emitEvent(String eventName, JSONObject data);

    void removeJsInterface(String name, JsInterface jsInterface);
}
