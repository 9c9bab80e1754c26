// Stand-in for the support library's drawable lookup, which no registry here serves.
package lib.support.content.res;

import android.content.Context;
import android.graphics.drawable.Drawable;

public final class DrawableFactory {
    private DrawableFactory() {
    }

    // The drawable of a resource id, under the context's theme.
    public static Drawable getDrawable(Context context, int id) {
        return context.getResources().getDrawable(id, context.getTheme());
    }
}
