/*
 * Client bound to one AdWebViewCore. It forwards page-finished events to an optional LoadCallback.
 * It keeps whatever initialize was given. It adds and removes JavaScript interfaces on the core's
 * WebView. AdWebViewCore builds it in its own constructor and installs it on the view, so core is
 * set before any callback arrives. The JS-interface methods call core.getView() each time and
 * never cache the view.
 */
package ads.webview;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The WebView's client: reports finished pages, holds the overlay set-up and the page's JS
 * interfaces.
 */
public class AdWebViewClient extends WebViewClient {
    private final AdWebViewCore core;
    /**
     * Stays null until setLoadCallback is called; until then onPageFinished does nothing.
     */
    private LoadCallback loadCallback;
    /**
     * Package-private, so code in the same package, such as the tests, can read what initialize
     * stored.
     */
    AdRequestParams adRequestParams;
    com.google.android.gms.ads.internal.overlay.j overlayInfo;
    OverlayListener overlayListener;
    com.google.android.gms.ads.internal.overlay.s adView;
    boolean shouldReparent;
    ActivityListener activityListener;
    ScrollListener scrollListener;
    com.google.android.gms.ads.internal.e adSize;
    AdEventListener adEventListener;

    public AdWebViewClient(AdWebViewCore core) {
        this.core = core;
    }

    public interface LoadCallback {
        void onPageLoaded(AdWebViewCore webView, boolean executeJs);
    }

    /**
     * Copies nine arguments into their fields and ignores the trailing Object; a later call
     * overwrites all nine.
     */
    public void initialize(AdRequestParams adRequestParams,
                           com.google.android.gms.ads.internal.overlay.j overlayInfo,
                           OverlayListener overlayListener,
                           com.google.android.gms.ads.internal.overlay.s adView,
                           boolean shouldReparent,
                           ActivityListener activityListener,
                           ScrollListener scrollListener,
                           com.google.android.gms.ads.internal.e adSize,
                           AdEventListener adEventListener,
                           Object unused) {
        this.adRequestParams = adRequestParams;
        this.overlayInfo = overlayInfo;
        this.overlayListener = overlayListener;
        this.adView = adView;
        this.shouldReparent = shouldReparent;
        this.activityListener = activityListener;
        this.scrollListener = scrollListener;
        this.adSize = adSize;
        this.adEventListener = adEventListener;
    }

    public void setLoadCallback(LoadCallback loadCallback) {
        this.loadCallback = loadCallback;
    }

    /**
     * The page sees the object as window.name, but only after its next load, as WebView documents
     * for injected objects.
     */
    public void addJsInterface(String name, JsInterface jsInterface) {
        core.getView().addJavascriptInterface(jsInterface, name);
    }

    /**
     * Removal is by name alone; the jsInterface argument plays no part.
     */
    public void removeJsInterface(String name, JsInterface jsInterface) {
        core.getView().removeJavascriptInterface(name);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // executeJs is passed as true on every finished page.
        if (loadCallback != null) {
            loadCallback.onPageLoaded(core, true);
        }
    }
}
