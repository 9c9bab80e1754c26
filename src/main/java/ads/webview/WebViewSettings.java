/*
 * Class with no fields or methods beyond those of Object.
 */
package ads.webview;

public class WebViewSettings {
}
