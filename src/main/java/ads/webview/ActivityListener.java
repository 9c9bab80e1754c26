/*
 * Declares no methods; AdWebViewClient.initialize and WebViewBridge.showOverlay each take one.
 */
package ads.webview;

public interface ActivityListener {
}
