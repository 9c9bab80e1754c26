/*
 * Writes a RequestEntry into a Parcel, reads it back through CREATOR, and checks the fields and
 * the toString format.
 */
package ads.webview;

import static org.junit.Assert.*;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RequestEntryTest {
    @Test
    public void parcelRoundTripAndToString() {
        RequestEntry entry = new RequestEntry(3, "load", new ParamSet(Map.of("k", "v")), "app", 42L);
        Parcel parcel = Parcel.obtain();
        entry.writeToParcel(parcel, 0);
        // Rewinds to the start; without it, reading would begin after the written data.
        parcel.setDataPosition(0);
        RequestEntry read = RequestEntry.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(3, read.schemaVersion);
        assertEquals(42L, read.timestamp);
        assertEquals(Map.of("k", "v"), read.params.values);
        // toString prints origin, name and params, an order different from the parcel's field
        // order.
        assertEquals("origin=app,name=load,params={k=v}", read.toString());
    }
}
