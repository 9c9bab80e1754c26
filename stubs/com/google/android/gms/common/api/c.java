// Stand-in for the play-services sign-in client, which no registry here serves: a plain
// sign-in service on this device. Connecting calls the connection callbacks while the player is
// signed in; once signed out (games.c.a), it tells the failure listener, whose result starts a
// sign-in screen that this stand-in does not have, so the client stays signed out.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class c {
    private final List<b_2> callbacks;
    private final c_2 failureListener;
    private boolean connected;
    private boolean signedIn = true;

    private c(List<b_2> callbacks, c_2 failureListener) {
        this.callbacks = callbacks;
        this.failureListener = failureListener;
    }

    // Connects and tells every connection callback, or tells the failure listener when signed out.
    public void d() {
        if (!signedIn) {
            failureListener.K(new b.a.b.a.d.a_2());
            return;
        }
        connected = true;
        for (b_2 callback : new ArrayList<>(callbacks)) {
            callback.r(null);
        }
    }

    // Disconnects.
    public void e() {
        connected = false;
    }

    // Signs the player out, for games.c.a.
    public void signOut() {
        signedIn = false;
        e();
    }

    // Whether connected.
    public boolean i() {
        return connected;
    }

    // Connection callbacks: r when connected, k when suspended.
    public interface b_2 {
        void r(Bundle bundle);

        void k(int cause);
    }

    // Connection failure listener.
    public interface c_2 {
        void K(b.a.b.a.d.a_2 result);
    }

    // Builder of the client.
    public static class a_2 {
        private final List<b_2> callbacks = new ArrayList<>();
        private c_2 failureListener;

        public a_2(Context context) {
        }

        // Manages the client with the activity; this stand-in leaves connecting to its caller.
        public a_2 g(Activity activity, c_2 listener) {
            return this;
        }

        // The API and scope asked for; the stand-in serves only the games one.
        public a_2 a(String api) {
            return this;
        }

        public a_2 d(String scope) {
            return this;
        }

        public a_2 c(c_2 listener) {
            failureListener = listener;
            return this;
        }

        public a_2 b(b_2 callback) {
            callbacks.add(callback);
            return this;
        }

        public c e() {
            return new c(callbacks, failureListener);
        }
    }
}
