/*
 * Builds the list of callables for a request by taking the base factory's task list and adding a
 * prefetch task when the request has a prefetch URL and prefetching is enabled. In every other
 * case the base list is returned unchanged.
 */
package ads.webview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class ExtendedTaskFactory
        extends TaskFactoryBase {
    protected ExtendedTaskFactory(Context context, String keyHash, boolean bootstrapUser) {
        super(context, keyHash, bootstrapUser);
    }

    public static ExtendedTaskFactory create(String keyHash, Context context, boolean bootstrapUser) {
        // The base class's static preparation runs before the instance is constructed, so it is
        // already complete by the time the constructor runs.
        TaskFactoryBase.prepare(context, bootstrapUser);
        return new ExtendedTaskFactory(context, keyHash, bootstrapUser);
    }

    // Appends a prefetch task to the base tasks when a prefetch URL is set and prefetching is enabled
    @Override
    protected List<Callable<Void>> buildTasks(TaskRequest request, TaskContext taskContext, TaskCallback callback) {
        String prefetchUrl = request.getPrefetchUrl();
        if ((prefetchUrl != null) && (this.prefetchEnabled)) {
            List<Callable<Void>> callables = new ArrayList<>();
            callables.addAll(super.buildTasks(request, taskContext, callback));
            // The prefetch task goes after all base tasks, so the base tasks keep their positions.
            // It receives the request, both config values, the task context and the request count.
            callables.add(new PrefetchTask(request, TaskConfig.getPrimary(), TaskConfig.getSecondary(), taskContext, request.getCount(), 24));
            return callables;
        }
        return super.buildTasks(request, taskContext, callback);
    }
}
