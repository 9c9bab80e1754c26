/*
 * Plays one looping music track while the service runs: onCreate builds the player, each start
 * request starts it, and onDestroy stops and releases it.
 */
package com.jaldelix.spaceblock.menu;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.jaldelix.spaceblock.R;

public class BackgroundMusicService extends Service {

    private MediaPlayer player;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        player = MediaPlayer.create(this, R.raw.bg_loop_music);
        player.setLooping(true);
        player.setVolume(100, 100);
    }

    @Override
    public void onDestroy() {
        player.stop();
        player.release();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        player.start();
        // START_STICKY asks the system to recreate the service after it is killed, so onCreate and
        // onStartCommand run again and playback resumes.
        return START_STICKY;
    }

}
