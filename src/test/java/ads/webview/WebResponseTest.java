/*
 * Checks that the two-argument WebResponse keeps the given body and headers as the same objects,
 * and that its fromCache flag is false.
 */
package ads.webview;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WebResponseTest {
    @Test
    public void shortFormIsFreshResponse() {
        byte[] body = {1};
        Map<String, String> headers = Map.of("a", "b");
        WebResponse response = new WebResponse(body, headers);
        assertSame(body, response.body);
        assertSame(headers, response.headers);
        assertFalse(response.fromCache);
    }
}
