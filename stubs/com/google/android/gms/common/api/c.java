// Stand-in for the play-services sign-in client, which no registry here serves: a plain
// sign-in service on this device. Connecting always succeeds and calls the connection
// callbacks; disconnecting ends the connection.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class c {
    private final List<b_2> callbacks;
    private boolean connected;

    private c(List<b_2> callbacks) {
        this.callbacks = callbacks;
    }

    // Connects and tells every connection callback.
    public void d() {
        connected = true;
        for (b_2 callback : new ArrayList<>(callbacks)) {
            callback.r(null);
        }
    }

    // Disconnects.
    public void e() {
        connected = false;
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

        // Connecting never fails here, so the failure listener is never called.
        public a_2 c(c_2 listener) {
            return this;
        }

        public a_2 b(b_2 callback) {
            callbacks.add(callback);
            return this;
        }

        public c e() {
            return new c(callbacks);
        }
    }
}
