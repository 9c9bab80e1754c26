/*
 * Robolectric tests of the game screen. Each test builds a resumed GameActivity, then drives its
 * Game through swipes, buttons and the main Looper clock. It checks board cells, piece state,
 * score, level, sounds, vibration and which activity starts next. The put and fill helpers set up
 * a known piece and nearly full rows, so locks and clears are predictable. Played sounds are read
 * from the SoundPool inside GameSettings through reflection.
 */
package com.jaldelix.spaceblock.game;

import static android.os.Looper.getMainLooper;
import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.SoundPool;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import app.game.core.GameSettings;
import com.jaldelix.spaceblock.R;
import com.jaldelix.spaceblock.menu.MenuActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSoundPool;

// Default screen 320 x 470: 16 px cells, the board at y 98 to 422; control buttons 49 px wide.
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
	private ActivityController<GameActivity> controller;
	private GameActivity activity;
	private Game game;
	private GameBoard gb;
	
	/**
	 * setup runs through onResume, so the Game exists and its first gravity tick is already
	 * posted.
	 */
	@Before public void start() throws Exception {
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		activity = controller.get();
		game = activity.game;
		gb = game.gameBoard;
		sounds().clearPlayed(); // GameSettings' SoundPool outlives each test
	}
	
	private ShadowSoundPool sounds() throws Exception {
		// Depends on the private field name soundPool in GameSettings.SoundManager.
		Field pool = GameSettings.SoundManager.class.getDeclaredField("soundPool");
		pool.setAccessible(true);
		return shadowOf((SoundPool) pool.get(GameSettings.soundManager));
	}
	
	private static void touch(View v, int action, int x, int y, long time) {
		// The down time is 0 and the event time is the given one; x and y are relative to the
		// view.
		v.dispatchTouchEvent(MotionEvent.obtain(0, time, action, x, y, 0));
	}
	
	private void fling() { // down the board fast: a hard drop
		touch(gb, ACTION_DOWN, 160, 100, 0);
		touch(gb, ACTION_MOVE, 160, 200, 10);
		touch(gb, ACTION_UP, 160, 200, 20);
	}
	
	private View button(int i) { // 0 pause, 1 toggle, 2 left, 3 right, 4 down, 5 rotate
		// Each button is the first child of its own group, found at index i of the GameBoard.
		return ((ViewGroup) gb.getChildAt(i)).getChildAt(0);
	}
	
	private static void idle(long ms) {
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
	
	/**
	 * Erases the current piece first, because building a Piece paints its cells into the board.
	 */
	private void put(int kind, int rotation, int row, int col) {
		game.board.erasePiece(game.piece);
		game.piece = game.board.new Piece(kind, rotation, row, col);
	}
	
	/**
	 * Fills the row with 1 except at column gap, leaving a one-cell hole.
	 */
	private void fill(int row, int gap) {
		Arrays.fill(game.board.getCells()[row], 1);
		game.board.getCells()[row][gap] = 0;
	}
	
	@Config(qualifiers = "w360dp-h640dp-xxhdpi")
	@Test public void screenShowsBoardPreviewBarsAndButtonsAndBackGoesToMenu() {
		assertSame(gb, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
		// 10 x 20 cells of 69 px in a 8 px frame; the preview has 5 x 5 cells of 30 px
		assertEquals(Arrays.asList(706, 1396, 150, 150), Arrays.asList(gb.getChildAt(6).getWidth(),
				gb.getChildAt(6).getHeight(), gb.getChildAt(7).getWidth(), gb.getChildAt(7).getHeight()));
		// The spawned piece has its pivot at row 0, column 4, and the next piece sits at (2, 2) in
		// the preview.
		assertEquals(game.piece.kind, game.board.getCells()[0][4]);
		assertEquals(game.next.kind, game.preview.getCells()[2][2]);
		assertTrue(gb.getChildAt(8) instanceof LevelBar && gb.getChildAt(9) instanceof ScoreBar);
		assertEquals(View.VISIBLE, button(0).getVisibility());
		assertEquals(View.INVISIBLE, button(2).getVisibility()); // button input is off by default
		
		// A back key down-up pair reaches onBackPressed, which starts the menu and finishes the
		// activity.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(MenuActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
	
	@Test public void swipeMovesACellPerCellAndTapRotates() throws Exception {
		touch(gb, ACTION_DOWN, 160, 250, 0);
		// 34 px left at 16 px per cell is two whole cells, so the pivot goes from column 4 to 2.
		touch(gb, ACTION_MOVE, 126, 250, 100);
		touch(gb, ACTION_UP, 126, 250, 200);
		assertArrayEquals(new int[] {game.piece.kind, 0, 0, 2}, game.piece.getState());
		assertTrue(sounds().wasResourcePlayed(R.raw.block_move));
		// A down and up with no movement is a tap, which turns the piece from rotation 0 to 1.
		touch(gb, ACTION_DOWN, 160, 250, 300);
		touch(gb, ACTION_UP, 160, 250, 350);
		assertEquals(1, game.piece.rotation);
		assertTrue(sounds().wasResourcePlayed(R.raw.block_rotate));
		// the ghost shows where the piece lands
		assertEquals(16, game.board.getCells()[game.ghost.row][2]);
		// The ghost is moved down until it cannot go further, so on an empty board its lowest cell
		// is row 19.
		assertEquals(19, game.ghost.maxRow());
	}
	
	@Test public void hardDropLocksAndTheNextPieceSpawns() throws Exception {
		int kind = game.piece.kind, next = game.next.kind;
		touch(gb, ACTION_DOWN, 160, 100, 0);
		// 100 px down in 10 ms hard-drops the piece, which locks at the floor.
		touch(gb, ACTION_MOVE, 160, 200, 10);
		touch(gb, ACTION_MOVE, 160, 300, 20); // the same swipe does not drop the new piece
		assertTrue(sounds().wasResourcePlayed(R.raw.block_drop));
		// A cell of the locked piece now lies on the floor in column 4.
		assertEquals(kind, game.board.getCells()[19][4]);
		// The former next piece spawns at row 0, column 4, in rotation 0.
		assertArrayEquals(new int[] {next, 0, 0, 4}, game.piece.getState());
		assertEquals(game.next.kind, game.preview.getCells()[2][2]);
	}
	
	@Test public void fullRowsClearAndScore() throws Exception {
		put(15, 0, 1, 4); // a vertical bar of three cells
		// Rows 17 to 19 are full except column 4, where the three-cell bar lands and completes
		// them.
		for (int row = 17; row < 20; row++)
			fill(row, 4);
		// A block above the filled rows; three clears should shift it from row 16 down to 19.
		game.board.getCells()[16][0] = 5;
		fling();
		assertEquals(3, game.getLinesCleared());
		assertEquals(90, game.getScore()); // 10 * 3 * 3 * level 1
		assertEquals(5, game.board.getCells()[19][0]);
		// Row 19 now holds what was row 16, so the filler that was in column 9 is gone.
		assertEquals(0, game.board.getCells()[19][9]);
		assertTrue(sounds().wasResourcePlayed(R.raw.row_clear));
		// Three lines from zero stay at level 1, since 1 + 3 / 5 is 1.
		assertFalse(sounds().wasResourcePlayed(R.raw.lvl_up));
	}
	
	@Test public void levelRisesAtFiveLinesAndGravitySpeedsUp() throws Exception {
		// Four lines plus the one cleared below make five, so the level becomes 1 + 5 / 5 = 2.
		game.lines = 4;
		put(15, 0, 1, 4);
		fill(19, 4);
		fling();
		assertEquals(2, game.getLevel());
		// The score uses the level from before the clear: 10 * 1 * 1 * 1 = 10.
		assertEquals(10, game.getScore());
		assertTrue(sounds().wasResourcePlayed(R.raw.lvl_up));
		idle(1000); // the tick set at level 1
		assertEquals(1, game.piece.row);
		// The run at 1000 ms reposted itself with level 2's tick, 1080 - 80 * 2 = 920 ms, so the
		// next move is 920 ms after it.
		idle(919);
		assertEquals(1, game.piece.row);
		idle(1);
		assertEquals(2, game.piece.row);
	}
	
	/**
	 * Native graphics is needed for drawn pixels to be readable.
	 */
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Test public void pauseStopsGravityAndHidesThePieces() {
		View board = gb.getChildAt(6);
		Bitmap shot = Bitmap.createBitmap(board.getWidth(), board.getHeight(), Bitmap.Config.ARGB_8888);
		board.draw(new Canvas(shot));
		// The centre of the cell at row 0, column 4: a 2 px frame, then 4 cells of 16 px, then
		// half a cell.
		assertNotEquals(0, shot.getPixel(2 + 4 * 16 + 8, 2 + 8)); // the piece's pivot cell
		// A down on the pause button toggles pause; 5 s then pass with gravity stopped.
		touch(button(0), ACTION_DOWN, 5, 5, 0);
		idle(5000);
		// A swipe while paused leaves the piece at column 4.
		touch(gb, ACTION_DOWN, 160, 250, 0);
		touch(gb, ACTION_MOVE, 126, 250, 100);
		assertArrayEquals(new int[] {game.piece.kind, 0, 0, 4}, game.piece.getState());
		shot.eraseColor(0);
		board.draw(new Canvas(shot));
		// The pivot cell now draws nothing, because pieces are hidden while paused.
		assertEquals(0, shot.getPixel(2 + 4 * 16 + 8, 2 + 8));
		
		// The second press resumes and posts gravity again with a full 1000 ms tick.
		touch(button(0), ACTION_DOWN, 5, 5, 0);
		idle(1000);
		assertEquals(1, game.piece.row);
		controller.pause(); // leaving the foreground pauses the game
		idle(5000);
		// onPause calls setPaused(true), which removes the pending gravity callback.
		assertEquals(1, game.piece.row);
	}
	
	@Test public void toggleShowsTheButtonsAndSavesTheSetting() {
		// A down and up on the toggle shows control buttons 2 to 5 and stores the setting in
		// GameSettings.
		touch(button(1), ACTION_DOWN, 5, 5, 0);
		touch(button(1), ACTION_UP, 5, 5, 10);
		for (int i = 2; i < 6; i++)
			assertEquals(View.VISIBLE, button(i).getVisibility());
		assertTrue(GameSettings.isButtonInputEnabled());
	}
	
	@Test public void controlButtonsRepeatWhileHeldAndDownHardDropsAfter600ms() {
		touch(button(1), ACTION_DOWN, 5, 5, 0);
		touch(button(1), ACTION_UP, 5, 5, 10);
		int kind = game.piece.kind;
		// Holding down drops one row at once; repeats follow.
		touch(button(4), ACTION_DOWN, 5, 5, 0);
		assertEquals(1, game.piece.row);
		idle(500); // repeats at 200, 300, 400 and 500 ms
		assertEquals(5, game.piece.row);
		// At 600 ms the held down button hard-drops: the piece locks on the floor and a new one
		// spawns at row 0.
		idle(100);
		assertEquals(kind, game.board.getCells()[19][4]);
		assertEquals(0, game.piece.row);
		touch(button(4), ACTION_UP, 5, 5, 0);
		
		// Left moves once on press and again at 200 ms, from column 4 to 2.
		touch(button(2), ACTION_DOWN, 5, 5, 0);
		idle(200);
		assertEquals(2, game.piece.col);
		touch(button(2), ACTION_UP, 5, 5, 0);
		// After release no further repeats run, so the column stays 2.
		idle(300);
		assertEquals(2, game.piece.col);
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		// The most recent vibration asked for lasted 20 ms.
		assertEquals(20, shadowOf(vibrator).getMilliseconds());
	}
	
	@Test public void gameOverSavesTheHighScoreAndReturnsToTheMenu() throws Exception {
		GameSettings.setHighScore(40);
		// Above the stored high score of 40, so gameOver replaces it with 50.
		game.score = 50;
		// Rows 1 to 19 are full except column 9, so the piece at column 4 cannot move down and
		// locks at once; the test expects part of it above row 0, which ends the game.
		for (int row = 1; row < 20; row++)
			fill(row, 9);
		fling();
		assertEquals(50, GameSettings.getHighScore());
		assertTrue(sounds().wasResourcePlayed(R.raw.game_over));
		assertEquals(MenuActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
		idle(5000); // gravity has stopped
		// The menu intent was already taken above, so null shows that no second game over ran.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
	
	@Test public void recreatedActivityKeepsTheGame() {
		touch(gb, ACTION_DOWN, 160, 250, 0);
		// Moves the piece two columns left before the save.
		touch(gb, ACTION_MOVE, 126, 250, 100);
		// A cell set directly on the board must survive the save and restore.
		game.board.getCells()[19][0] = 3;
		game.score = 30;
		game.lines = 7;
		String cells = game.board.toString();
		int[] piece = game.piece.getState();
		int next = game.next.kind;
		// recreate saves the instance state, destroys the activity and builds a new one from that
		// Bundle.
		Game restored = controller.recreate().get().game;
		assertNotSame(game, restored);
		assertEquals(cells, restored.board.toString());
		assertArrayEquals(piece, restored.piece.getState());
		assertEquals(next, restored.preview.getCells()[2][2]);
		// The restored game is paused: onPause paused it before the save, and the constructor
		// restores that flag.
		assertEquals(Arrays.asList(30, 7, true), Arrays.asList(restored.score, restored.lines, restored.paused));
	}
}
