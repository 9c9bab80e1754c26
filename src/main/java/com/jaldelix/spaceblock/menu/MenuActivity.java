/*
 * Runs the game's main menu: a ViewFlipper that shows child 1 while the screen started with
 * leaderboardRequestCode is open and child 0 otherwise, plus play, rate, audio and high-scores
 * buttons sized from GameSettings screen dimensions. A single apiClient is built in onCreate with
 * two listeners, has d() called from onStart, onResume and the high-scores button, and has e()
 * called from onStop and onDestroy while apiClient.i() holds. signInAsked stops the lifecycle
 * hooks from calling d() again once failedListener has reached j0. The play, rate and high-scores
 * listeners share lastTouchTime as a debounce clock that completed actions reset. Background music
 * follows the audio setting: BackgroundMusicService is started on start and resume and stopped on
 * stop and destroy.
 */
package com.jaldelix.spaceblock.menu;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentSender;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import app.game.core.GameSettings;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.api.c;
import com.google.android.gms.common.api.h;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.l.f;
import com.jaldelix.spaceblock.R;
import com.jaldelix.spaceblock.game.GameActivity;

public class MenuActivity extends android.support.v7.app.c {

    /**
     * The three request codes are distinct so that onActivityResult can tell which started screen
     * returned; any new code must differ from all three.
     */
    private static int leaderboardRequestCode = 1;

    private static int rateRequestCode = 2;

    private static int resolveRequestCode = 3;

    private ViewFlipper flipper;

    private Button playButton;

    private Button rateButton;

    private Button audioButton;

    private Button highScoresButton;

    private c apiClient;

    /**
     * Holds SystemClock.elapsedRealtime() from the last completed action; a press within
     * GameSettings.touchDebounceTime of it is dropped, e.g. with 10000 stored and a debounce of
     * 500, a press at 10300 is ignored and one at 10600 goes through.
     */
    private long lastTouchTime;

    private AdView adView;

    /**
     * Set once the sign-in screen is started and cleared only when the player signs in there, so
     * that onStart and onResume do not connect and ask again; the high scores button still does.
     */
    private boolean signInAsked;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // The three checks are separate ifs, not else-ifs, so each one tests the request code
        // independently.
        if (requestCode == leaderboardRequestCode) {

            // This runs before the foreground check, so apiClient.e() is called even when the app
            // is in the background.
            if (resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
                apiClient.e();
            }

            // In the background the flip is skipped and flipper stays on child 1; back or the menu
            // key later returns it to child 0.
            if (!GameSettings.isAppInBackground(this)) {

                flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.right_in));
                flipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.right_out));
                flipper.setDisplayedChild(0);
                // Restarting the debounce clock makes the button listeners drop presses that
                // arrive within touchDebounceTime of coming back.
                lastTouchTime = SystemClock.elapsedRealtime();
            }
        }

        if (requestCode == resolveRequestCode) {
            // Any result other than RESULT_OK leaves signInAsked true, so onStart and onResume
            // keep skipping apiClient.d(); RESULT_OK clears it, so they call d() again while
            // apiClient.i() is false.
            signInAsked = resultCode != RESULT_OK;
        }

        if (requestCode == rateRequestCode && !GameSettings.isAppInBackground(this)) {
            // The left animations mirror the right ones used when the store page was opened.
            overridePendingTransition(R.anim.left_in, R.anim.left_out);
            lastTouchTime = SystemClock.elapsedRealtime();
        }
    }

    /**
     * Replaces default back handling entirely, since super.onBackPressed is never called: child 0
     * finishes the activity, child 1 flips back to child 0, and any other index does nothing.
     */
    @Override
    public void onBackPressed() {

        switch (flipper.getDisplayedChild()) {
            case 0:
                lastTouchTime = SystemClock.elapsedRealtime();
                finish();
                break;
            case 1:
                flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.bottom_in));
                flipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.bottom_out));
                flipper.setDisplayedChild(0);
                lastTouchTime = SystemClock.elapsedRealtime();
                break;
        }
    }

    /**
     * GameSettings.init is called before the font, screen sizes and audio flag are read from
     * GameSettings further down, and apiClient is assigned before any listener that uses it is
     * attached.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The same listener is given to the builder twice, through g and through c. signInAsked is
        // set only after j0 returns, so on SendIntentException it keeps its earlier value and
        // apiClient.d() is called instead.
        c.c_2 failedListener =
                new c.c_2() {
                    @Override
                    public void K(b.a.b.a.d.a_2 connectionResult) {
                        try {
                            connectionResult.j0(MenuActivity.this, resolveRequestCode);
                            signInAsked = true;
                        } catch (IntentSender.SendIntentException e) {
                            apiClient.d();
                        }
                    }

                };

        // The k callback is empty; r requests games c.g.a for the leaderboard id with arguments 2
        // and 0, then compares that result with the local high score in the callback.
        c.b_2 connectedListener =
                new c.b_2() {

                    @Override
                    public void k(int i) {
                    }

                    @Override
                    public void r(Bundle bundle) {

                        com.google.android.gms.games.c.g.a(apiClient, getString(R.string.score_leaderboard_id), 2, 0).b(
                                new h<f.a_2>() {

                                    @Override
                                    public void a(f.a_2 loadPlayerScoreResult) {

                                        ConnectivityManager connectivityManager =
                                                (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
                                        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

                                        // With no active network, or one that is not connected,
                                        // g.b is never called.
                                        if (networkInfo != null && networkInfo.isConnected()) {

                                            // Starting at -1 means that when k() is null, any
                                            // local high score of 0 or more passes the check
                                            // below; e.g. a local 0 gives 0 > -1 and g.b is
                                            // called.
                                            int onlineScore = -1;

                                            if (loadPlayerScoreResult.k() != null) {
                                                onlineScore = (int)loadPlayerScoreResult.k().i();
                                            }

                                            // Upload the local high score when it beats the online one
                                            if (GameSettings.getHighScore() > onlineScore) {
                                                com.google.android.gms.games.c.g.b(apiClient,
                                                        getString(R.string.score_leaderboard_id), GameSettings.getHighScore());
                                            }
                                        }
                                    }
                                }
                        );
                    }
                };

        c.a_2 apiBuilder = new c.a_2(MenuActivity.this);
        apiBuilder.g(this, failedListener);
        apiBuilder.a(com.google.android.gms.games.c.e);
        apiBuilder.d(com.google.android.gms.games.c.d);
        apiBuilder.c(failedListener);
        apiBuilder.b(connectedListener);

        // apiClient is assigned only here; every lifecycle hook and listener below dereferences
        // it.
        apiClient = apiBuilder.e();

        // Hardware volume keys act on STREAM_MUSIC while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        GameSettings.init(MenuActivity.this);
        setContentView(R.layout.activity_menu);
        com.google.android.gms.ads.h.a(this, getString(R.string.app_admob_id));

        // adView is null-checked in onPause, onResume and onDestroy before c(), d() or a() is
        // called on it.
        adView = findViewById(R.id.layout_main_menu_ad);
        com.google.android.gms.ads.c adRequest = new com.google.android.gms.ads.c.b_2().d();
        adView.b(adRequest);


        // One animation object is shared by all four buttons; each listener starts it on
        // ACTION_DOWN and clears it on ACTION_UP or ACTION_CANCEL.
        final Animation pressAnimation = AnimationUtils.loadAnimation(this, R.anim.scale_down);

        flipper = findViewById(R.id.activity_menu_flp);

        playButton = findViewById(R.id.layout_main_menu_btn_play);
        playButton.setTypeface(GameSettings.furoreFont);
        rateButton = findViewById(R.id.layout_main_menu_btn_rate);
        audioButton = findViewById(R.id.layout_main_menu_btn_audio);
        highScoresButton = findViewById(R.id.layout_main_menu_btn_high_scores);
        // The icon reflects the saved audio setting, which the audio listener later flips.
        audioButton.setBackgroundResource(GameSettings.isAudioEnabled() ? R.drawable.btn_audio_unmuted : R
            .drawable.btn_audio_muted);

        ImageView gameTitleImage = findViewById(R.id.layout_main_menu_iv_title);
        RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams)gameTitleImage.getLayoutParams();

        // The title image is sized from the screen; e.g. 1080x1920 gives width round(1080/1.2)=900
        // and height round(1920/4.3)=447 px.
        imageParams.width = Math.round(GameSettings.screenWidth / 1.2f);
        imageParams.height = Math.round(GameSettings.screenHeight / 4.3f);

        gameTitleImage.setLayoutParams(imageParams);

        RelativeLayout.LayoutParams buttonsParam = (RelativeLayout.LayoutParams)playButton.getLayoutParams();

        // For a 1920 px tall screen this gives a height of round(1920/6.4)=300 and text of
        // 1920/16=120, set in raw pixels rather than sp.
        buttonsParam.height = Math.round(GameSettings.screenHeight / 6.4f);
        playButton.setLayoutParams(buttonsParam);
        playButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, GameSettings.screenHeight / 16f);

        buttonsParam = (RelativeLayout.LayoutParams)audioButton.getLayoutParams();
        // The three icon buttons are square with a side of round(screenWidth/6); e.g. 1080 gives
        // 180 px.
        buttonsParam.height = buttonsParam.width = Math.round(GameSettings.screenWidth / 6f);
        audioButton.setLayoutParams(buttonsParam);

        buttonsParam = (RelativeLayout.LayoutParams)highScoresButton.getLayoutParams();
        buttonsParam.height = buttonsParam.width = Math.round(GameSettings.screenWidth / 6f);
        highScoresButton.setLayoutParams(buttonsParam);

        buttonsParam = (RelativeLayout.LayoutParams)rateButton.getLayoutParams();
        buttonsParam.height = buttonsParam.width = Math.round(GameSettings.screenWidth / 6f);
        rateButton.setLayoutParams(buttonsParam);

        // Unlike the other three listeners, this one has no debounce check and no isValidClick, so
        // every ACTION_UP in the foreground toggles audio.
        audioButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                Intent intent = new Intent(MenuActivity.this, BackgroundMusicService.class);
                // Read once per event, so the branches below act on the setting as it was before
                // this touch.
                boolean isAudioEnabled = GameSettings.isAudioEnabled();

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.startAnimation(pressAnimation);
                        if (isAudioEnabled) {
                            GameSettings.soundManager.playSound(MenuActivity.this, R.raw.btn_click);
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        v.clearAnimation();
                        break;
                    case MotionEvent.ACTION_UP:
                        v.clearAnimation();
                        // In the background the toggle is dropped: icon, setting, service and
                        // lastTouchTime all stay unchanged.
                        boolean isAppInBackground = GameSettings.isAppInBackground(MenuActivity.this);
                        if (isAudioEnabled) {

                            if (isAppInBackground) {
                                return true;
                            }

                            v.setBackgroundResource(R.drawable.btn_audio_muted);
                            GameSettings.setAudioEnabled(false);
                            stopService(intent);
                        } else {

                            if (isAppInBackground) {
                                return true;
                            }

                            v.setBackgroundResource(R.drawable.btn_audio_unmuted);
                            GameSettings.setAudioEnabled(true);
                            // Starting the service runs its onStartCommand, which starts the
                            // looping player.
                            startService(intent);
                        }
                        lastTouchTime = SystemClock.elapsedRealtime();
                        break;

                }
                return true;
            }

        });

        rateButton.setOnTouchListener(new View.OnTouchListener() {

            // Carries the debounce decision from ACTION_DOWN to ACTION_UP, so releasing a press
            // that began too soon does nothing.
            private boolean isValidClick;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        // Ignore touches that follow the last action too closely
                        if (Math.abs(SystemClock.elapsedRealtime() - lastTouchTime) < GameSettings.touchDebounceTime) {
                            isValidClick = false;
                            return true;
                        }

                        isValidClick = true;
                        v.startAnimation(pressAnimation);
                        if (GameSettings.isAudioEnabled()) {
                            GameSettings.soundManager.playSound(MenuActivity.this, R.raw.btn_click);
                        }
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        v.clearAnimation();
                        break;
                    case MotionEvent.ACTION_UP:

                        if (!isValidClick) {
                            return true;
                        }

                        v.clearAnimation();

                        if (GameSettings.isAppInBackground(MenuActivity.this)) {
                            return true;
                        }

                        // The store app's URI scheme is tried first; if no activity handles it,
                        // the ActivityNotFoundException branch opens the web store page for the
                        // same package. Both use rateRequestCode, so onActivityResult plays the
                        // return animation.
                        Uri marketUri = Uri.parse("market://details?id=" + getPackageName());
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
                        // FLAG_ACTIVITY_NO_HISTORY keeps the store screen out of the back stack
                        // once the user leaves it.
                        marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        try {
                            MenuActivity.this.startActivityForResult(marketIntent, rateRequestCode);
                            overridePendingTransition(R.anim.right_in, R.anim.right_out);
                        } catch (ActivityNotFoundException e) {
                            MenuActivity.this.startActivityForResult(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id="
                                        + MenuActivity.this.getPackageName())), rateRequestCode);
                            overridePendingTransition(R.anim.right_in, R.anim.right_out);
                        }
                        lastTouchTime = SystemClock.elapsedRealtime();
                        break;

                }
                return true;
            }

        });

        highScoresButton.setOnTouchListener(new View.OnTouchListener() {

            private boolean isValidClick;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        // Ignore touches that follow the last action too closely
                        if (Math.abs(SystemClock.elapsedRealtime() - lastTouchTime) < GameSettings.touchDebounceTime) {
                            isValidClick = false;
                            return true;
                        }

                        isValidClick = true;
                        v.startAnimation(pressAnimation);
                        if (GameSettings.isAudioEnabled()) {
                            GameSettings.soundManager.playSound(MenuActivity.this, R.raw.btn_click);
                        }

                        // The score comparison runs on press-down, before the user releases; the
                        // leaderboard opens only on ACTION_UP.
                        com.google.android.gms.games.c.g.a(apiClient, getString(R.string.score_leaderboard_id), 2, 0).b(
                                new h<f.a_2>() {

                                    @Override
                                    public void a(f.a_2 loadPlayerScoreResult) {

                                        ConnectivityManager connectivityManager =
                                                (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
                                        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

                                        if (networkInfo != null && networkInfo.isConnected()) {

                                            int onlineScore = -1;

                                            if (loadPlayerScoreResult.k() != null) {
                                                onlineScore = (int) loadPlayerScoreResult.k().i();
                                            }

                                            // Upload the local high score when it beats the online one
                                            if (GameSettings.getHighScore() > onlineScore) {
                                                com.google.android.gms.games.c.g.b(apiClient,
                                                        getString(R.string.score_leaderboard_id), GameSettings.getHighScore());
                                            }
                                        }
                                    }
                                }
                        );

                        break;

                    case MotionEvent.ACTION_CANCEL:
                        v.clearAnimation();
                        break;
                    case MotionEvent.ACTION_UP:

                        if (!isValidClick) {
                            return true;
                        }

                        v.clearAnimation();

                        if (GameSettings.isAppInBackground(MenuActivity.this)) {
                            return true;
                        }

                        // When apiClient.i() holds, flipper moves to child 1 and the screen from
                        // games c.g.c starts with leaderboardRequestCode, which onActivityResult
                        // uses to flip back. Otherwise apiClient.d() is called even if signInAsked
                        // is set.
                        if (apiClient.i()) {
                            flipper.setInAnimation(AnimationUtils.loadAnimation(MenuActivity.this, R.anim.left_in));
                            flipper.setOutAnimation(AnimationUtils.loadAnimation(MenuActivity.this, R.anim.left_out));
                            flipper.setDisplayedChild(1);
                            startActivityForResult(com.google.android.gms.games.c.g.c(apiClient,
                                    getString(R.string.score_leaderboard_id)), leaderboardRequestCode);
                        } else {
                            apiClient.d();
                        }
                        lastTouchTime = SystemClock.elapsedRealtime();
                        break;

                }
                return true;
            }

        });

        playButton.setOnTouchListener(new View.OnTouchListener() {

            private boolean isValidClick;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        // Ignore touches that follow the last action too closely
                        if (Math.abs(SystemClock.elapsedRealtime() - lastTouchTime) < GameSettings.touchDebounceTime) {
                            isValidClick = false;
                            return true;
                        }

                        // This callback runs in the opposite direction to the other two: it has no
                        // network check, and it can raise the local high score from the online
                        // value.
                        com.google.android.gms.games.c.g.a(apiClient, getString(R.string.score_leaderboard_id), 2, 0).b(
                                new h<f.a_2>() {

                                    @Override
                                    public void a(f.a_2 loadPlayerScoreResult) {

                                        if (loadPlayerScoreResult.k() != null) {

                                            // The value stays a long for the comparison; e.g.
                                            // online 1200 against local 900 stores 1200, while
                                            // online 900 against local 1200 changes nothing.
                                            long onlineScore = loadPlayerScoreResult.k().i();

                                            // Take over the online high score when it is higher
                                            if (onlineScore > GameSettings.getHighScore()) {
                                                GameSettings.setHighScore((int)onlineScore);
                                            }
                                        }
                                    }
                                }
                        );

                        isValidClick = true;
                        v.startAnimation(pressAnimation);
                        if (GameSettings.isAudioEnabled()) {
                            GameSettings.soundManager.playSound(MenuActivity.this, R.raw.btn_click);
                        }
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        v.clearAnimation();
                        break;
                    case MotionEvent.ACTION_UP:

                        if (!isValidClick) {
                            return true;
                        }

                        // A disabled view no longer passes touches to this listener, so a second
                        // tap cannot start another game. If the app is in the background and the
                        // method returns below, the button stays disabled until onResume
                        // re-enables it.
                        playButton.setEnabled(false);
                        v.clearAnimation();

                        if (GameSettings.isAppInBackground(MenuActivity.this)) {
                            return true;
                        }

                        Intent intent = new Intent(MenuActivity.this, GameActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.bottom_in, R.anim.bottom_out);
                        // Finishing right after starting the game leads to onStop and onDestroy,
                        // which both stop BackgroundMusicService.
                        finish();
                        lastTouchTime = SystemClock.elapsedRealtime();
                        break;

                }
                return true;
            }

        });
    }

    /**
     * Runs the same apiClient steps as onStop, guarded by apiClient.i(). The music service is
     * stopped whatever the audio setting; stopping a service that is not running has no effect.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (apiClient.i()) {
            com.google.android.gms.games.c.a(apiClient);
            apiClient.e();
        }

        if (adView != null) {
            adView.a();
        }
        stopService(new Intent(this, BackgroundMusicService.class));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key acts like back: child 0 finishes and child 1 flips to child 0. Every key,
        // the menu key included, is still passed to super.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            switch (flipper.getDisplayedChild()) {
                case 0:
                    lastTouchTime = SystemClock.elapsedRealtime();
                    finish();
                    break;
                case 1:
                    flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.bottom_in));
                    flipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.bottom_out));
                    flipper.setDisplayedChild(0);
                    lastTouchTime = SystemClock.elapsedRealtime();
                    break;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only the ad view is handled here; music keeps playing until onStop.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (adView != null) {
            adView.c();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Uses the same condition as onStart. When both run, startService reaches an already
        // running service and only delivers another onStartCommand, without creating a second
        // service.
        if (!signInAsked && !apiClient.i()) {
            apiClient.d();
        }
        if (adView != null) {
            adView.d();
        }
        // Re-enables the play button that its last ACTION_UP disabled.
        playButton.setEnabled(true);
        if (GameSettings.isAudioEnabled()) {
            startService(new Intent(this, BackgroundMusicService.class));
        }
    }

    @Override
    public void onStart() {

        super.onStart();

        if (!signInAsked && !apiClient.i()) {
            apiClient.d();
        }

        if (GameSettings.isAudioEnabled()) {
            startService(new Intent(this, BackgroundMusicService.class));
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (apiClient.i()) {
            com.google.android.gms.games.c.a(apiClient);
            apiClient.e();
        }

        // Clearing the animations stops any press scaling left running when the activity is hidden
        // mid-press.
        playButton.clearAnimation();
        rateButton.clearAnimation();
        audioButton.clearAnimation();
        highScoresButton.clearAnimation();
        // Stopping the service here keeps music playing only while the menu is visible; onStart
        // starts it again if audio is enabled.
        stopService(new Intent(this, BackgroundMusicService.class));
    }
}
