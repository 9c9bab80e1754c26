/*
 * Wraps an ad web view core behind the WebViewBridge interface. Page loads, script evaluation and
 * messages go through runOnMainThread, so any thread may call them. Listener, JS-interface,
 * overlay, event and destroy calls act on the core from the calling thread. The core is created
 * once in the constructor, and every method works through that one field.
 */
package ads.webview;

import android.content.Context;

import org.json.JSONObject;

@SdkComponent
public class AdWebView implements WebViewBridge {

    /**
     * Single core owned by this wrapper from construction until destroy().
     */
    private final AdWebViewCore webView;

    public AdWebView(Context context, AdRequestInfo adRequestInfo, AdConfig adConfig,
                     com.google.android.gms.ads.internal.d adListener) {
        // The arguments are passed on together with fresh default WebViewSettings, two false flags
        // and two null slots.
        this.webView = com.google.android.gms.ads.internal.v.h().b(context,
                new WebViewSettings(), false, false, adConfig, adRequestInfo, null, null,
                adListener);
        // Marks the view as doing no drawing of its own, so Android can skip its onDraw pass.
        this.webView.getView().setWillNotDraw(true);
    }

    @Override
    public void loadScriptPage(final String url) {
        // For example, url ad.js yields a blank page whose head holds one script tag with src
        // ad.js, so loading the page runs that script.
        final String html = String.format("<!DOCTYPE html><html><head><script src=\"%s\"></script></head><body></body></html>", url);
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                webView.loadData(html, "text/html", "UTF-8");
            }
        });
    }

    @Override
    public WebViewClientBridge getWebViewClient() {
        // Each call returns a new wrapper around this object, not a cached one.
        return new WebViewClientImpl(this);
    }

    @Override
    public void loadHtml(final String html) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                webView.loadData(html, "text/html", "UTF-8");
            }
        });
    }

    /**
     * Forwards every argument except previousAdSize to the client's initialize, adding a trailing
     * null.
     */
    @Override
    public void showOverlay(AdRequestParams adRequestParams,
                            com.google.android.gms.ads.internal.overlay.j overlayInfo,
                            OverlayListener overlayListener,
                            com.google.android.gms.ads.internal.overlay.s adView,
                            boolean shouldReparent,
                            ActivityListener activityListener,
                            ScrollListener scrollListener,
                            com.google.android.gms.ads.internal.e previousAdSize,
                            AdEventListener adEventListener) {
        // The passed-in instance is ignored; a new one bound to the web view's context is used.
        this.webView.getAdWebViewClient().initialize(adRequestParams, overlayInfo, overlayListener,
                adView, shouldReparent, activityListener,
                scrollListener,
                new com.google.android.gms.ads.internal.e(webView.getContext(), false),
                adEventListener, null);
    }

    @Override
    public void destroy() {
        this.webView.destroy();
    }

    @Override
    public void loadUrl(final String url) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(url);
            }
        });
    }

    @Override
    public void setLoadListener(final LoadListener listener) {
        // The core and the executeJs flag reported on page load are dropped, so the listener only
        // learns that a load finished.
        this.webView.getAdWebViewClient().setLoadCallback(new AdWebViewClient.LoadCallback() {
            @Override
            public void onPageLoaded(AdWebViewCore webView, boolean executeJs) {
                listener.onLoaded();
            }
        });
    }

    @Override
    public void evaluateScript(final String script, final String data) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                webView.evaluateScript(script, data);
            }
        });
    }

    @Override
    public void sendMessage(final String msg, final JSONObject obj) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                webView.sendMessage(msg, obj);
            }
        });
    }

    @Override
    public void addJsInterface(String name, JsInterface jsInterface) {
        // Unlike the load and script methods, interface changes run on the calling thread, not the
        // main thread.
        this.webView.getAdWebViewClient().addJsInterface(name, jsInterface);
    }

    @Override
    public void emitEvent(String eventName, JSONObject data) {
        this.webView.emitEvent(eventName, data);
    }

    @Override
    public void removeJsInterface(String name, JsInterface jsInterface) {
        this.webView.getAdWebViewClient().removeJsInterface(name, jsInterface);
    }

    // Runs immediately when already on the main thread, otherwise posts to the UI handler.
    private void runOnMainThread(Runnable runnable) {
        // On the main thread the work runs inline and finishes before return. From other threads
        // it runs later, so callers cannot assume it is done on return.
        if (AdRuntime.getUtils().isMainThread()) {
            runnable.run();
        } else {
            UiHandler.mainHandler.post(runnable);
        }
    }
}
