package ads.webview;

/**
 * Declares no methods; the task builders pass it through and accept null.
 */
public interface TaskContext {
}
