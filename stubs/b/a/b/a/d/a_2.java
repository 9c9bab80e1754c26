// Stand-in for the sign-in service's connection result, which no registry here serves. The
// stand-in sign-in service has no resolution to offer, so starting one always fails.
package b.a.b.a.d;

import android.app.Activity;
import android.content.IntentSender;

public class a_2 {
    public void j0(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        throw new IntentSender.SendIntentException("no resolution");
    }
}
