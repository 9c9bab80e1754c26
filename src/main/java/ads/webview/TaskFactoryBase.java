/*
 * Base task factory. buildTasks returns a new ArrayList holding one Callable, which passes the
 * request to the callback each time it is called; the list stays mutable, so callers can append to
 * it. The constructor and prepare ignore their arguments.
 */
package ads.webview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class TaskFactoryBase {
    /**
     * This class never reads it; the test sets it to make ExtendedTaskFactory add a PrefetchTask.
     */
    protected boolean prefetchEnabled;

    protected TaskFactoryBase(Context context, String keyHash, boolean bootstrapUser) {
    }

    protected static void prepare(Context context, boolean bootstrapUser) {
    }

    // The base task list: one task that reports the request to the callback.
    protected List<Callable<Void>> buildTasks(TaskRequest request, TaskContext taskContext, TaskCallback callback) {
        List<Callable<Void>> tasks = new ArrayList<>();
        // Nothing is reported when the list is built; the callback fires once per call().
        tasks.add(() -> {
            callback.onTaskDone(request);
            return null;
        });
        return tasks;
    }
}
