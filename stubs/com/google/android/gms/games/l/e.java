// Stand-in for the play-services leaderboard score, which no registry here serves.
package com.google.android.gms.games.l;

public class e {
    private final long rawScore;

    public e(long rawScore) {
        this.rawScore = rawScore;
    }

    // The raw score.
    public long i() {
        return rawScore;
    }
}
