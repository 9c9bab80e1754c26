/*
 * Declares no methods; showOverlay carries it into AdWebViewClient.overlayListener.
 */
package ads.webview;

public interface OverlayListener {
}
