// Stand-in for the ads SDK's banner view, which no registry here serves: it fetches no ad and
// shows a plain placeholder once a request is loaded and until it is destroyed.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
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

    // Pauses and resumes: with no ad fetched there is nothing to hold or restart.
    public void c() {
    }

    public void d() {
    }

    // Destroys the banner: the placeholder goes.
    public void a() {
        setText("");
    }
}
