package com.jaldelix.spaceblock.game;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;

import com.jaldelix.spaceblock.menu.MenuActivity;

import app.game.core.GameSettings;

/**
 * The game screen: shows the GameBoard of a new or restored Game, and goes back to the menu on
 * back and at game over.
 */
public class GameActivity extends Activity {
	Game game;
	
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Set up before the Game is built, since the game's sounds read these settings.
		GameSettings.init(this);
		game = new Game(this, savedInstanceState);
		setContentView(game.gameBoard);
	}
	
	@Override protected void onPause() {
		super.onPause();
		// Because onPause sets paused before the state is saved, a recreated activity restores the
		// game as paused.
		game.setPaused(true);
		GameSettings.soundManager.pauseAll();
		game.gameBoard.stopRepeats();
	}
	
	@Override protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		game.save(outState);
	}
	
	@Override protected void onDestroy() {
		super.onDestroy();
		game.gameBoard.recycleBitmaps();
	}
	
	@Override public void onBackPressed() {
		// Back always opens the menu and ends this screen. The running game is not kept.
		startActivity(new Intent(this, MenuActivity.class));
		finish();
	}
	
	// Called by the game after the game-over sound.
	void gameOver(int score) {
		// Only a strictly higher score replaces the stored one.
		if (score > GameSettings.getHighScore())
			GameSettings.setHighScore(score);
		onBackPressed();
	}
}
