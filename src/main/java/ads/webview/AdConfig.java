/*
 * A type with no declared methods, so implementing it requires nothing.
 */
package ads.webview;

public interface AdConfig {
}
