// Stand-in for the play-services games entry and leaderboards, which no registry here serves: a
// plain game server in this process that keeps each leaderboard's best score in memory.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.h;
import com.google.android.gms.games.l.f;

import java.util.HashMap;
import java.util.Map;

public final class c {
    public static final String e = "games";
    public static final String d = "games.scope";
    public static final Leaderboards g = new Leaderboards();

    private c() {
    }

    // Signs out: the connection ends, and the next one needs the player to sign in.
    public static void a(com.google.android.gms.common.api.c client) {
        client.signOut();
    }

    public static final class Leaderboards {
        public static final String ACTION_SHOW = "com.google.android.gms.games.SHOW_LEADERBOARD";
        public static final String EXTRA_ID = "leaderboard_id";
        private final Map<String, Long> scores = new HashMap<>();

        // Loads the player's score on a leaderboard (time span and collection are not kept apart).
        public Pending a(com.google.android.gms.common.api.c client, String id, int span, int collection) {
            Long score = scores.get(id);
            return new Pending(new f.a_2(score == null ? null : new com.google.android.gms.games.l.e(score)));
        }

        // Submits a score, kept when higher than the one kept.
        public void b(com.google.android.gms.common.api.c client, String id, long score) {
            Long kept = scores.get(id);
            if (kept == null || score > kept) {
                scores.put(id, score);
            }
        }

        // The leaderboard screen.
        public Intent c(com.google.android.gms.common.api.c client, String id) {
            return new Intent(ACTION_SHOW).putExtra(EXTRA_ID, id);
        }
    }

    public static final class Pending {
        private final f.a_2 result;

        Pending(f.a_2 result) {
            this.result = result;
        }

        // Delivers the result to the callback.
        public void b(h<f.a_2> callback) {
            callback.a(result);
        }
    }
}
