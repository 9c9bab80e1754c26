/*
 * Declares no methods; objects given to addJsInterface implement it.
 */
package ads.webview;

public interface JsInterface {
}
