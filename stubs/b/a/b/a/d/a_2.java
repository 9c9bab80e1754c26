// Stand-in for the sign-in service's connection result, which no registry here serves. Its
// resolution is the sign-in screen, started for a result under the given request code.
package b.a.b.a.d;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

public class a_2 {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.SIGN_IN";

    public void j0(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        activity.startActivityForResult(new Intent(ACTION_SIGN_IN), requestCode);
    }
}
