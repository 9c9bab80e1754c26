/*
 * Drives the main menu activity under Robolectric and checks what it does in response to real
 * taps, key events and activity results. Before each test, launch builds the menu from the
 * package's launch intent, runs it up to resumed, and idles the main looper for a second so that
 * delayed work settles. The helpers find views, send a down-up tap, read the player's score from
 * the in-process leaderboard, and read the resource a background came from. Tests observe effects
 * through shadows: started activities and services, sound pool plays, media player state and the
 * flipper's shown child.
 */
package com.jaldelix.spaceblock.menu;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;


import app.game.core.GameSettings;

import com.google.android.gms.games.GamesActivityResultCodes;
import com.jaldelix.spaceblock.R;
import com.jaldelix.spaceblock.game.GameActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {
    /**
     * The application under test, used for the package manager, for started and stopped services
     * and for connectivity.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MenuActivity> controller;
    private MenuActivity menu;

    @Before
    public void launch() {
        // Every media source reports a length of 1000 ms and a preparation delay of 0, so the
        // music service can prepare and start without a real file.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The launcher intent, so the menu starts as it would from the home screen.
        Intent start = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup runs create, start, post-create, resume and visible in order.
        controller = Robolectric.buildActivity(MenuActivity.class, start).setup();
        menu = controller.get();
        // Running posted and delayed work here clears any wait set during start-up, such as the
        // pause after which a press counts again, which the key test relies on.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private View view(int id) {
        return menu.findViewById(id);
    }

    /**
     * A down and an up at (1,1) with the same time make a click, so the view's touch handling and
     * click listener run as they would for a finger.
     */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /**
     * Returns -1 when the leaderboard keeps no score, because the callback writes only when k() is
     * non-null. The callback runs before b returns, so score[0] is set in time. An array holds the
     * value because a lambda can capture only effectively final locals.
     */
    private static long onlineScore() {
        long[] score = {-1};
        com.google.android.gms.games.c.g.a(null, "leaderboard_high_scores", 2, 0).b(r -> {
            if (r.k() != null) score[0] = r.k().i();
        });
        return score[0];
    }

    /**
     * The resource id the background drawable was created from, so it can be compared with
     * R.drawable ids.
     */
    private static int background(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    private ViewFlipper flipper() {
        return (ViewFlipper) view(R.id.activity_menu_flp);
    }

    @Test
    public void opensSizedFromScreenWithMusicAndBanner() {
        // The expected sizes follow from the screen size. For example, a 480x800 screen gives a
        // title 400 wide (480/1.2) and 186 tall (800/4.3=186.05), a play button 125 tall (800/6.4)
        // and a rate button 80 wide.
        int w = GameSettings.screenWidth, h = GameSettings.screenHeight;
        ImageView title = (ImageView) view(R.id.layout_main_menu_iv_title);
        assertEquals(Math.round(w / 1.2f), title.getLayoutParams().width);
        assertEquals(Math.round(h / 4.3f), title.getLayoutParams().height);
        assertEquals(Math.round(h / 6.4f), view(R.id.layout_main_menu_btn_play).getHeight());
        assertEquals(Math.round(w / 6f), view(R.id.layout_main_menu_btn_rate).getWidth());
        assertEquals(R.drawable.btn_audio_unmuted, background(view(R.id.layout_main_menu_btn_audio)));
        // The banner shows "Ad" only once a request has been loaded into it.
        assertEquals("Ad", ((TextView) view(R.id.layout_main_menu_ad)).getText().toString());
        assertEquals(BackgroundMusicService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void audioButtonMutesAndUnmutes() {
        // The sound pool is read from the sound manager's private field so its plays can be
        // checked, and clearing it drops any plays from launch.
        ShadowSoundPool sounds = shadowOf((android.media.SoundPool) ReflectionHelpers.getField(GameSettings.soundManager, "soundPool"));
        sounds.clearPlayed();
        View audio = view(R.id.layout_main_menu_btn_audio);
        tap(audio);
        assertFalse(GameSettings.isAudioEnabled());
        assertEquals(R.drawable.btn_audio_muted, background(audio));
        assertEquals(BackgroundMusicService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(sounds.wasResourcePlayed(R.raw.btn_click));
        sounds.clearPlayed();
        while (shadowOf(app).getNextStartedService() != null) ;
        tap(audio);
        assertTrue(GameSettings.isAudioEnabled());
        assertEquals(R.drawable.btn_audio_unmuted, background(audio));
        assertTrue(shadowOf(app).getNextStartedService() != null);
        // Only the muting tap is expected to play the click sound, not the unmuting one.
        assertFalse(sounds.wasResourcePlayed(R.raw.btn_click));
    }

    @Test
    public void musicServiceLoopsAndReleases() {
        // Start flags 0 and start id 1.
        ServiceController<BackgroundMusicService> service = Robolectric.buildService(BackgroundMusicService.class).create().startCommand(0, 1);
        android.media.MediaPlayer player = ReflectionHelpers.getField(service.get(), "player");
        assertTrue(player.isLooping());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        // Destroying the service must release the player, which leaves it in END.
        service.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void rateOpensMarketElseWebPage() {
        tap(view(R.id.layout_main_menu_btn_rate));
        assertEquals("market://details?id=com.jaldelix.spaceblock", shadowOf(menu).getNextStartedActivity().getDataString());

        // From here, startActivity throws when no activity resolves the intent. The market intent
        // then fails, and the web intent resolves only through the activity and filter registered
        // below.
        shadowOf(app).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("http://play.google.com/store/apps/details?id=com.jaldelix.spaceblock"));
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("store", "store.Web"));
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName("store", "store.Web"), filter(web));
        // Lets the wait after the first tap run out, so the second tap is not ignored.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        tap(view(R.id.layout_main_menu_btn_rate));
        assertEquals(web.getDataString(), shadowOf(menu).getNextStartedActivity().getDataString());
    }

    /**
     * Resolving an implicit startActivity needs a match on action, the DEFAULT category and the
     * data scheme.
     */
    private static android.content.IntentFilter filter(Intent intent) {
        android.content.IntentFilter filter = new android.content.IntentFilter(intent.getAction());
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(intent.getScheme());
        return filter;
    }

    @Test
    public void highScoresUploadsHigherLocalScoreAndShowsLeaderboard() {
        // The local score is set 100 above the online one. If no score is kept, online is -1, so
        // 99 is uploaded, which still equals online + 100.
        long online = onlineScore();
        GameSettings.setHighScore((int) online + 100);
        tap(view(R.id.layout_main_menu_btn_high_scores));
        assertEquals(online + 100, onlineScore());
        assertEquals(1, flipper().getDisplayedChild());
        Intent board = shadowOf(menu).getNextStartedActivity();
        assertEquals("leaderboard_high_scores", board.getStringExtra(com.google.android.gms.games.c.Leaderboards.EXTRA_ID));

        // A reconnect-required result from the leaderboard screen brings the flipper back to child
        // 0.
        shadowOf(menu).receiveResult(board, GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED, null);
        assertEquals(0, flipper().getDisplayedChild());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // The local score is raised again, so any upload would show up in onlineScore.
        GameSettings.setHighScore((int) online + 200);
        tap(view(R.id.layout_main_menu_btn_high_scores));
        // Disconnected: the client connects instead of opening the leaderboard; offline: no upload.
        assertEquals(0, flipper().getDisplayedChild());
        assertNull(shadowOf(menu).getNextStartedActivity());
        assertEquals(online + 100, onlineScore());
    }

    @Test
    public void declinedSignInIsAskedAgainOnlyFromHighScores() {
        controller.pause().stop().restart(); // signed out on stop: onStart's connect asks to sign in
        Intent signIn = shadowOf(menu).getNextStartedActivity();
        assertEquals(b.a.b.a.d.a_2.ACTION_SIGN_IN, signIn.getAction());
        // Declines the sign-in screen. The resume that follows must not ask again.
        shadowOf(menu).receiveResult(signIn, android.app.Activity.RESULT_CANCELED, null);
        controller.resume();
        assertNull(shadowOf(menu).getNextStartedActivity());
        tap(view(R.id.layout_main_menu_btn_high_scores));
        assertEquals(b.a.b.a.d.a_2.ACTION_SIGN_IN, shadowOf(menu).getNextStartedActivity().getAction());
    }

    @Test
    public void playAdoptsHigherOnlineScoreAndStartsGame() {
        GameSettings.setHighScore(0);
        // The leaderboard keeps a submitted score only when it is higher, so this raises the
        // online score 50 above its current value, for example from -1 to 49.
        com.google.android.gms.games.c.g.b(null, "leaderboard_high_scores", onlineScore() + 50);
        tap(view(R.id.layout_main_menu_btn_play));
        assertEquals(onlineScore(), GameSettings.getHighScore());
        assertEquals(GameActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        // Play finishes the menu and disables its button, and the button is enabled again by the
        // next resume.
        assertTrue(menu.isFinishing());
        assertFalse(view(R.id.layout_main_menu_btn_play).isEnabled());
        controller.pause().resume();
        assertTrue(view(R.id.layout_main_menu_btn_play).isEnabled());
    }

    @Test
    public void backAndMenuKeysReturnToChildZeroThenClose() {
        tap(view(R.id.layout_main_menu_btn_high_scores));
        assertEquals(1, flipper().getDisplayedChild());
        menu.onBackPressed();
        assertEquals(0, flipper().getDisplayedChild());
        // A press right after an action is ignored.
        tap(view(R.id.layout_main_menu_btn_high_scores));
        assertEquals(0, flipper().getDisplayedChild());
        // One second passes, so the next tap counts again.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        tap(view(R.id.layout_main_menu_btn_high_scores));
        assertEquals(1, flipper().getDisplayedChild());
        // On child 1, the menu key goes back to child 0 just as back does.
        menu.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertEquals(0, flipper().getDisplayedChild());
        menu.onBackPressed();
        // Back on child 0 closes the menu.
        assertTrue(menu.isFinishing());
    }
}
