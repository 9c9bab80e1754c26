/*
 * Checks that ExtendedTaskFactory builds only the reporting task by default. With prefetchEnabled
 * set it appends a PrefetchTask second. Running both tasks then reports the request once and hits
 * a local HTTP server once.
 */
package ads.webview;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ExtendedTaskFactoryTest {
    @Test
    public void appendsPrefetchTaskOnlyWhenEnabled() throws Exception {
        AtomicInteger hits = new AtomicInteger();
        // Port 0 lets the system pick a free port, read back through getAddress for the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            hits.incrementAndGet();
            // A length of -1 sends no body, so the prefetch read ends at once.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            TaskRequest request = new TaskRequest("http://127.0.0.1:" + server.getAddress().getPort() + "/p", 2);
            TaskRequest[] reported = new TaskRequest[1];
            ExtendedTaskFactory factory = ExtendedTaskFactory.create("key", RuntimeEnvironment.getApplication(), false);
            // With prefetch off, the list holds only the base reporting task.
            assertEquals(1, factory.buildTasks(request, null, r -> reported[0] = r).size());

            factory.prefetchEnabled = true;
            List<Callable<Void>> tasks = factory.buildTasks(request, null, r -> reported[0] = r);
            assertEquals(2, tasks.size());
            assertTrue(tasks.get(1) instanceof PrefetchTask);
            // Calling each task once fires the callback once and makes one request.
            for (Callable<Void> task : tasks) {
                task.call();
            }
            assertSame(request, reported[0]);
            assertEquals(1, hits.get());
        } finally {
            // Runs even when an assertion fails, so the port is freed.
            server.stop(0);
        }
    }
}
