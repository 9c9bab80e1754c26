/*
 * Wraps a string-to-string map; toString prints only the map, for example {k=v}.
 */
package ads.webview;

import java.util.Map;

public final class ParamSet {
    public final Map<String, String> values;

    public ParamSet(Map<String, String> values) {
        this.values = values;
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
