/*
 * Pairs a prefetch URL with a count, both fixed in the constructor and read through getters.
 */
package ads.webview;

public class TaskRequest {
    private final String prefetchUrl;
    private final int count;

    public TaskRequest(String prefetchUrl, int count) {
        this.prefetchUrl = prefetchUrl;
        this.count = count;
    }

    public String getPrefetchUrl() {
        return prefetchUrl;
    }

    public int getCount() {
        return count;
    }
}
