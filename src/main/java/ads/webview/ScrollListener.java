/*
 * Declares no methods; showOverlay stores it as the client's scrollListener.
 */
package ads.webview;

public interface ScrollListener {
}
