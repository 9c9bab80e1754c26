/*
 * Robolectric tests of AdWebView against the shadow of its inner WebView. The first test checks
 * load-listener firing, data and URL loads, the exact script strings, JS interfaces, overlay
 * set-up and destroy. The second checks that a call made on another thread takes effect only when
 * the main Looper runs. Both reach the WebView by reflection on the private webView field.
 */
package ads.webview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class AdWebViewTest {
    /**
     * Its last three arguments are null. JUnit makes a new test object per method, so each test
     * gets a fresh AdWebView.
     */
    private final AdWebView ad = new AdWebView(RuntimeEnvironment.getApplication(), null, null, null);

    private WebView view() throws Exception {
        // Depends on the field being named webView and holding an AdWebViewCore; changing either
        // breaks both tests.
        Field field = AdWebView.class.getDeclaredField("webView");
        field.setAccessible(true);
        return ((AdWebViewCore) field.get(ad)).getView();
    }

    @Test
    public void loadsRunsScriptsAndManagesInterfaces() throws Exception {
        ShadowWebView web = shadowOf(view());
        boolean[] loaded = new boolean[1];
        ad.setLoadListener(() -> loaded[0] = true);
        // Runs the shadow's client page-load callbacks, so onPageFinished can reach the load
        // listener.
        web.performSuccessfulPageLoadClientCallbacks();
        ad.loadScriptPage("https://a.test/ad.js");
        // Drains the main Looper so any posted work has run before loaded is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(loaded[0]);
        // loadScriptPage is expected to load, as data, a page containing a script tag with that
        // URL.
        assertTrue(web.getLastLoadData().data.contains("<script src=\"https://a.test/ad.js\">"));
        ad.loadHtml("<p>ad</p>");
        assertEquals("<p>ad</p>", web.getLastLoadData().data);
        ad.loadUrl("https://a.test/");
        assertEquals("https://a.test/", web.getLastLoadedUrl());

        ad.evaluateScript("run", "x");
        // data passes through JSONObject.quote, so x becomes "x" inside the call.
        assertEquals("run(\"x\");", web.getLastEvaluatedJavascript());
        ad.sendMessage("ping", new JSONObject("{\"n\":1}"));
        assertEquals("window.postMessage({name: \"ping\", data: {\"n\":1}}, \"*\");", web.getLastEvaluatedJavascript());
        ad.emitEvent("shown", new JSONObject());
        assertEquals("window.dispatchEvent(new CustomEvent(\"shown\", {detail: {}}));", web.getLastEvaluatedJavascript());

        JsInterface js = new JsInterface() { };
        ad.addJsInterface("bridge", js);
        assertSame(js, web.getJavascriptInterface("bridge"));
        ad.removeJsInterface("bridge", js);
        assertNull(web.getJavascriptInterface("bridge"));

        ScrollListener scroll = new ScrollListener() { };
        // adSize is passed as null yet asserted non-null afterwards, so showOverlay must put a
        // size of its own into the client.
        ad.showOverlay(null, null, null, null, true, null, scroll, null, null);
        AdWebViewClient client = (AdWebViewClient) web.getWebViewClient();
        assertSame(scroll, client.scrollListener);
        assertTrue(client.shouldReparent);
        assertNotNull(client.adSize);

        ad.destroy();
        assertTrue(web.wasDestroyCalled());
    }

    @Test
    public void postsToMainThreadWhenCalledOffIt() throws Exception {
        Thread thread = new Thread(() -> ad.loadUrl("https://a.test/"));
        thread.start();
        thread.join();
        ShadowWebView web = shadowOf(view());
        // Still null here: the call from the other thread has not run on the main Looper yet.
        assertNull(web.getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://a.test/", web.getLastLoadedUrl());
    }
}
