/*
 * Declares no methods; AdWebViewClient keeps the one passed to initialize as adEventListener.
 */
package ads.webview;

public interface AdEventListener {
}
