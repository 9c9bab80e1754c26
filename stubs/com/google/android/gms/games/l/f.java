// Stand-in for the play-services leaderboard results, which no registry here serves.
package com.google.android.gms.games.l;

public interface f {
    // The result of loading the player's score.
    class a_2 {
        private final e score;

        public a_2(e score) {
            this.score = score;
        }

        // The player's score, or null when none is kept.
        public e k() {
            return score;
        }
    }
}
