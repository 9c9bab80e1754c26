/*
 * Declares no methods; WebViewClientImpl implements it around an AdWebView.
 */
package ads.webview;

public interface WebViewClientBridge {
}
