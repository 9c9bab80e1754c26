/*
 * Receives the TaskRequest when the base list's reporting task is called.
 */
package ads.webview;

public interface TaskCallback {
    void onTaskDone(TaskRequest request);
}
