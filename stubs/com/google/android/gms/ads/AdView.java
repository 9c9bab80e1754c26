// Stand-in for the ads SDK's banner view, which no registry here serves: it fetches no ad and
// shows a plain placeholder once a request is loaded. Load, pause, resume and destroy change only
// its own state.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    private boolean paused;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.DKGRAY);
        setTextColor(Color.WHITE);
    }

    // Loads a request: the placeholder shows.
    public void b(c request) {
        setText("Ad");
    }

    public void c() {
        paused = true;
    }

    public void d() {
        paused = false;
    }

    // Destroys the banner: the placeholder goes.
    public void a() {
        setText("");
    }
}
