/*
 * Declares no methods; the tests pass an empty anonymous instance.
 */
package ads.webview;

public interface RequiredArg {
}
