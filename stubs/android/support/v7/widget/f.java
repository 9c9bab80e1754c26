// Stand-in for the support library's view base of the game's frames and buttons, which no
// registry here serves: a plain View that draws in onDraw.
package android.support.v7.widget;

import android.content.Context;
import android.view.View;

public class f extends View {
    public f(Context context) {
        super(context);
    }
}
