/*
 * Carries a response body, headers and a from-cache flag in final fields. The two-argument
 * constructor fills in status 200, not cached and size 0.
 */
package ads.webview;

import java.util.Map;

/**
 * HTTP response descriptor.
 */
public class WebResponse {

    public final byte[] body;
    public final Map<String, String> headers;
    public final boolean fromCache;

    public WebResponse(int statusCode, byte[] body, Map<String, String> headers,
                       boolean fromCache, long bodySizeBytes) {
        this.body = body;
        this.headers = headers;
        this.fromCache = fromCache;
    }

    public WebResponse(byte[] body, Map<String, String> headers) {
        this(200, body, headers, false, 0);
    }
}
