/*
 * Callable that opens the request's prefetch URL and reads the whole body through an 8 KB buffer,
 * keeping none of it, then returns null.
 */
package ads.webview;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Callable;

// Fetches the request's prefetch URL and reads its body to the end.
public class PrefetchTask implements Callable<Void> {
    private final TaskRequest request;

    /**
     * Only the request is stored; the configs, context, count and limit are not kept.
     */
    public PrefetchTask(TaskRequest request, TaskConfig primary, TaskConfig secondary,
                        TaskContext taskContext, int count, int limit) {
        this.request = request;
    }

    @Override
    public Void call() throws IOException {
        // Try-with-resources closes the stream even when a read throws; the IOException reaches
        // the caller.
        try (InputStream in = new URL(request.getPrefetchUrl()).openStream()) {
            byte[] buffer = new byte[8192];
            // read returns -1 only at end of stream.
            while (in.read(buffer) != -1) {
            }
        }
        return null;
    }
}
