package ads.webview;

import android.content.Context;
import android.webkit.WebView;

import org.json.JSONObject;

/**
 * The ads web view: loads pages into a WebView and runs JavaScript in it.
 */
public class AdWebViewCore {
    private final WebView view;
    private final AdWebViewClient client;

    /**
     * Installs this core's own client on the WebView, replacing any client set before.
     */
    public AdWebViewCore(WebView view) {
        this.view = view;
        this.client = new AdWebViewClient(this);
        // Must stay on, or the scripts from evaluateScript, sendMessage and emitEvent would not
        // run.
        view.getSettings().setJavaScriptEnabled(true);
        view.setWebViewClient(client);
    }

    public WebView getView() {
        return view;
    }

    public Context getContext() {
        return view.getContext();
    }

    public void loadData(String data, String mimeType, String encoding) {
        view.loadData(data, mimeType, encoding);
    }

    public void loadUrl(String url) {
        view.loadUrl(url);
    }

    // Calls the function named by script with data as a string argument.
    public void evaluateScript(String script, String data) {
        // Only data is quoted; script goes in as written. For example, ("run", "x") gives
        // run("x");.
        view.evaluateJavascript(script + "(" + JSONObject.quote(data) + ");", null);
    }

    // Posts {name, data} to the page's window.
    public void sendMessage(String msg, JSONObject obj) {
        // obj goes in as its JSON text, which the page reads as an object literal.
        view.evaluateJavascript("window.postMessage({name: " + JSONObject.quote(msg) + ", data: " + obj + "}, \"*\");", null);
    }

    // Dispatches a CustomEvent on the page's window with data as its detail.
    public void emitEvent(String eventName, JSONObject data) {
        view.evaluateJavascript("window.dispatchEvent(new CustomEvent(" + JSONObject.quote(eventName) + ", {detail: " + data + "}));", null);
    }

    public AdWebViewClient getAdWebViewClient() {
        return client;
    }

    public void destroy() {
        view.destroy();
    }
}
