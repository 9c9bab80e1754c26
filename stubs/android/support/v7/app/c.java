// Stand-in for the support library's activity base class, which no registry here serves:
// MenuActivity extends it and uses only what a plain Activity gives.
package android.support.v7.app;

import android.app.Activity;

public class c extends Activity {
}
