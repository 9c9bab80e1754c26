/*
 * Central static holder for a small game: init(Context) must run first, since it records the
 * screen size, loads two fonts through FontCache, opens the "Options" preferences used by every
 * setting getter and setter, grabs the vibrator and preloads eight sounds into the SoundManager
 * singleton. Until init runs, prefs and vibrator are null, so the settings methods and vibrate()
 * fail. decodeSampledBitmap and isAppInBackground stand alone and need no init.
 */
package app.game.core;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Vibrator;
import android.util.SparseIntArray;

import com.jaldelix.spaceblock.R;

import java.util.Hashtable;
import java.util.List;

public final class GameSettings {

    public static int screenWidth, screenHeight;
    public static long touchDebounceTime = 500;
    public static SoundManager soundManager;
    public static Typeface furoreFont, impactFont;

    private static SharedPreferences prefs;
    private static Vibrator vibrator;

    /**
     * Reads only the image bounds first, picks a power-of-two sample size, then decodes. For
     * example, a 2000x1000 image with a 500x250 request gives halves of 1000x500; the loop doubles
     * 1 to 2 to 4, then stops because 1000/4 = 250 < 500, so the image decodes at 500x250.
     */
    public static Bitmap decodeSampledBitmap(Resources res, int resId, int reqWidth, int reqHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);

        // Calculate inSampleSize
        int sampleSize = 1;
        final int height = options.outHeight;
        final int width = options.outWidth;

        // Sample size stays 1 when the image already fits, so small images are never upscaled.
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while (halfHeight / sampleSize >= reqHeight && halfWidth / sampleSize >= reqWidth) {
                sampleSize *= 2;
            }
        }

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;

        // Each OutOfMemoryError doubles the sample size and retries, trading resolution for a
        // decode that fits in memory.
        while (true) {
            try {
                options.inSampleSize = sampleSize;
                return BitmapFactory.decodeResource(res, resId, options);
            } catch (OutOfMemoryError e) {
                sampleSize *= 2;
            }
        }
    }

    public static boolean isAudioEnabled() {
        return prefs.getBoolean("AudioEnabled", true);
    }

    public static boolean isButtonInputEnabled() {
        return prefs.getBoolean("ButtonInputEnabled", false);
    }

    public static boolean isGraphicsEnabled() {
        return prefs.getBoolean("GraphicsEnabled", true);
    }

    /**
     * -1 is returned when no score has been stored yet.
     */
    public static int getHighScore() {
        return prefs.getInt("HighScore", -1);
    }

    public static void init(Context context) {
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        impactFont = FontCache.getTypeface(context, "impact.ttf");
        furoreFont = FontCache.getTypeface(context, "furore.otf");
        prefs = context.getSharedPreferences("Options", Context.MODE_PRIVATE);
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        // Calling init again loads every sound once more and replaces the stored pool ids in the
        // same singleton.
        soundManager = SoundManager.getInstance(context);
        soundManager.loadSound(context, R.raw.block_drop);
        soundManager.loadSound(context, R.raw.block_move);
        soundManager.loadSound(context, R.raw.block_move_rotate_fail);
        soundManager.loadSound(context, R.raw.block_rotate);
        soundManager.loadSound(context, R.raw.btn_click);
        soundManager.loadSound(context, R.raw.game_over);
        soundManager.loadSound(context, R.raw.lvl_up);
        soundManager.loadSound(context, R.raw.row_clear);
    }

    // Returns false when this app's package belongs to a foreground process
    public static boolean isAppInBackground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();

        // Only foreground-importance processes are checked, and a match may come from any package
        // listed in a process's pkgList, not only from its main package.
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                for (String activeProcess : appProcess.pkgList) {
                    if (activeProcess.equals(context.getPackageName())) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    public static void setAudioEnabled(boolean enabled) {
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putBoolean("AudioEnabled", enabled);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so the getters see the new value right away.
        prefsEditor.apply();
    }

    public static void setButtonInputEnabled(boolean enabled) {
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putBoolean("ButtonInputEnabled", enabled);
        prefsEditor.apply();
    }

    public static void setGraphicsEnabled(boolean enabled) {
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putBoolean("GraphicsEnabled", enabled);
        prefsEditor.apply();
    }

    public static void setHighScore(int highScore) {
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putInt("HighScore", highScore);
        prefsEditor.apply();
    }

    public static void vibrate(int milliseconds) {
        vibrator.vibrate(milliseconds);
    }

    /**
     * Loads each font asset from the "fonts/" folder at most once per path and hands back the same
     * Typeface afterwards.
     */
    private static class FontCache {
        private static final Hashtable<String, Typeface> cache = new Hashtable<>();

        private static Typeface getTypeface(Context context, String path) {
            // Locking the whole check-then-put keeps two threads from creating the same font
            // twice.
            synchronized (cache) {
                if (!cache.containsKey(path)) {
                    Typeface tf = Typeface.createFromAsset(context.getAssets(), String.format("fonts/%s", path));
                    cache.put(path, tf);
                }
                return cache.get(path);
            }
        }
    }

    /**
     * Maps raw resource ids to SoundPool sample ids, so callers play sounds by resource id and the
     * volume follows the music stream.
     */
    public static class SoundManager {

        private static SoundManager instance;
        private final SoundPool soundPool;
        private final SparseIntArray soundIds;
        private final AudioManager audioManager;
        private final float maxVolume;

        /**
         * The annotation allows the Builder branch, which only runs on API 21 or later; older
         * devices use the constructor, with the same limit of nine streams.
         */
        @TargetApi(21)
        private SoundManager(Context context) {
            soundIds = new SparseIntArray();

            if (Build.VERSION.SDK_INT >= 21) {
                soundPool = new SoundPool.Builder()
                        .setMaxStreams(9)
                        .setAudioAttributes(
                                new AudioAttributes.Builder()
                                        .setUsage(AudioAttributes.USAGE_GAME)
                                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                        .build())
                        .build();
            } else {
                soundPool = new SoundPool(9, AudioManager.STREAM_MUSIC, 0);
            }

            audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            // Kept as a float so playSound divides without integer truncation.
            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        }

        private static SoundManager getInstance(Context context) {
            if (instance == null) {
                instance = new SoundManager(context);
            }
            return instance;
        }

        private boolean hasSound(int resId) {
            return soundIds.indexOfKey(resId) >= 0;
        }

        private void loadSound(Context context, int resId) {
            soundIds.put(resId, soundPool.load(context.getApplicationContext(), resId, 1));
        }

        public void pauseAll() {
            soundPool.autoPause();
        }

        /**
         * A sound that was never loaded is only loaded on this call and stays silent; a later call
         * plays it.
         */
        public void playSound(Context context, int resId) {
            if (hasSound(resId)) {
                // Scales playback by the current music volume, e.g. a volume of 10 out of 15 plays
                // at about 0.67 on both channels.
                float volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / maxVolume;
                soundPool.play(soundIds.get(resId), volume, volume, 0, 0, 1.0f);
            } else {
                loadSound(context.getApplicationContext(), resId);
            }
        }
    }

}
