/*
 * Holds two shared TaskConfig instances, primary and secondary, created when the class loads; each
 * getter returns the same object on every call.
 */
package ads.webview;

public final class TaskConfig {
    private static final TaskConfig PRIMARY = new TaskConfig();
    private static final TaskConfig SECONDARY = new TaskConfig();

    public static TaskConfig getPrimary() {
        return PRIMARY;
    }

    public static TaskConfig getSecondary() {
        return SECONDARY;
    }
}
