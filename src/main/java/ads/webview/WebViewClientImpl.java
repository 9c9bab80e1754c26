/*
 * Holds the AdWebView it was built with and adds no behaviour.
 */
package ads.webview;

public class WebViewClientImpl implements WebViewClientBridge {
    private final AdWebView adWebView;

    public WebViewClientImpl(AdWebView adWebView) {
        this.adWebView = adWebView;
    }
}
