/*
 * Interface with no declared methods; any class may implement it.
 */
package ads.webview;

public interface AdRequestInfo {
}
