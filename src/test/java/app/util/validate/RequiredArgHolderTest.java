/*
 * Checks that RequiredArgHolder accepts any RequiredArg but throws NullPointerException for null.
 */
package app.util.validate;

import static org.junit.Assert.assertThrows;

import ads.webview.RequiredArg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequiredArgHolderTest {
    @Test
    public void refusesNullOnly() {
        // An empty anonymous class is enough because RequiredArg declares no methods.
        new RequiredArgHolder(new RequiredArg() { });
        assertThrows(NullPointerException.class, () -> new RequiredArgHolder(null));
    }
}
