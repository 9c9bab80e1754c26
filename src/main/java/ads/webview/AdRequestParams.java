/*
 * Declares no methods; showOverlay and AdWebViewClient.initialize take one as their first
 * argument.
 */
package ads.webview;

public interface AdRequestParams {
}
