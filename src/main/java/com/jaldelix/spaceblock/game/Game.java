package com.jaldelix.spaceblock.game;

import android.os.Bundle;

import com.jaldelix.spaceblock.R;

import java.util.Random;

import app.game.core.GameSettings;

/**
 * A running game: the 10 x 20 board, the 5 x 5 preview of the next piece, the falling piece and its
 * ghost, gravity, cleared lines, level and score. GameBoard shows it and passes it the player's input.
 */
class Game {
	final GameActivity activity;
	final Board board;
	final Board preview;
	final GameBoard gameBoard;
	final Random random = new Random();
	Board.Piece piece;
	Board.Piece next; // Shown in rotation 0 with its pivot at (2, 2), so every kind fits the preview.
	Board.GhostPiece ghost;
	int lines;
	int score;
	boolean paused;
	
	// Moves the piece down a row per tick.
	private final Runnable gravity = new Runnable() {
		@Override public void run() {
			// The next tick is posted before drop, so a game over inside drop cancels it through
			// lock's removeCallbacks. Its delay uses the level from before the drop.
			gameBoard.postDelayed(this, tick());
			drop(false);
		}
	};
	
	// A null state starts a new game; otherwise the game saved by save() goes on.
	Game(GameActivity activity, Bundle state) {
		this.activity = activity;
		board = state == null ? new Board(10, 20) : new Board(10, 20, state.getString("board"));
		preview = new Board(5, 5);
		gameBoard = new GameBoard(activity, board.getCells(), preview.getCells(), this);
		gameBoard.setOnTouchListener(gameBoard.new SwipeController() {
			@Override void pause() { setPaused(!paused); }
			@Override void rotate() { turn(); }
			@Override void softDrop() { drop(false); }
			@Override void hardDrop() { drop(true); }
			@Override void moveLeft() { shift(0); }
			@Override void moveRight() { shift(1); }
			@Override void onRelease() { }
		});
		if (state == null) {
			// Kinds run from 1 to 15.
			next = preview.new Piece(1 + random.nextInt(15), 0, 2, 2);
			spawn();
		} else {
			int[] s = state.getIntArray("piece");
			// The saved array is kind, rotation, row and column, as getState returns them.
			piece = board.new Piece(s[0], s[1], s[2], s[3]);
			next = preview.new Piece(state.getInt("next"), 0, 2, 2);
			lines = state.getInt("lines");
			score = state.getInt("score");
			// The board was saved without its ghost, so the ghost is rebuilt here.
			updateGhost();
		}
		// Restores a paused game as paused. Otherwise setPaused starts gravity.
		setPaused(state != null && state.getBoolean("paused"));
	}
	
	// 1 + lines / 5, capped at 11; LevelBar shows 11 as 10 with a full bar.
	int getLevel() {
		// For example, 4 lines gives level 1, 5 lines gives level 2, and 50 or more gives 11.
		return Math.min(11, 1 + lines / 5);
	}
	
	int getLinesCleared() {
		return lines;
	}
	
	int getScore() {
		return score;
	}
	
	// Stops or restarts gravity. GameBoard hides the pieces while paused.
	void setPaused(boolean paused) {
		this.paused = paused;
		gameBoard.setPaused(paused);
		// Removing first keeps at most one gravity post queued, however often this is called.
		gameBoard.removeCallbacks(gravity);
		if (!paused)
			gameBoard.postDelayed(gravity, tick());
	}
	
	// The tick is 1000 ms at level 1 and 80 ms less per level.
	private int tick() {
		// Level 11 gives 1080 - 880 = 200 ms, the shortest tick.
		return 1080 - 80 * getLevel();
	}
	
	// 0 moves left, 1 moves right.
	void shift(int direction) {
		if (paused)
			return;
		if (piece.canShift(direction)) {
			piece.move(direction);
			updateGhost();
			play(R.raw.block_move);
		} else
			play(R.raw.block_move_rotate_fail);
	}
	
	void turn() {
		if (paused)
			return;
		if (piece.canRotate()) {
			piece.rotate();
			updateGhost();
			play(R.raw.block_rotate);
		} else
			play(R.raw.block_move_rotate_fail);
	}
	
	// A soft drop moves one row and a hard drop as far as it can; a piece that cannot move down locks.
	void drop(boolean hard) {
		if (paused)
			return;
		// After a hard drop the piece cannot move down, so the check below always locks it.
		while (hard && piece.canShift(2))
			piece.move(2);
		if (piece.canShift(2)) {
			piece.move(2);
			updateGhost();
		} else
			lock();
	}
	
	/**
	 * A piece locked partly above the top ends the game. Otherwise the full rows it reaches are
	 * cleared, n rows scoring 10 * n * n * level, and the next piece spawns. The ghost goes first,
	 * since findFullRow counts its cells as filled.
	 */
	private void lock() {
		board.erasePiece(ghost);
		gameBoard.endSwipe();
		play(R.raw.block_drop);
		if (piece.minRow() < 0) {
			// Set directly, without setPaused: input and drops return early from here on and
			// gravity is stopped, but the board is not hidden.
			paused = true;
			gameBoard.removeCallbacks(gravity);
			play(R.raw.game_over);
			activity.gameOver(score);
			return;
		}
		// Taken before clearing, so a clear that raises the level still scores at the old level.
		// For example, 3 rows at level 1 score 10 * 3 * 3 * 1 = 90.
		int level = getLevel();
		int cleared = 0;
		// Only rows the piece spans can have become full. Each shiftDown moves the rows above down
		// one, so the search runs again over the same span. The max with 0 skips rows above the
		// board.
		for (int row; (row = board.findFullRow(Math.max(0, piece.minRow()), piece.maxRow())) != -1; cleared++)
			board.shiftDown(row);
		if (cleared > 0) {
			lines += cleared;
			score += 10 * cleared * cleared * level;
			play(R.raw.row_clear);
			if (getLevel() > level)
				play(R.raw.lvl_up);
			gameBoard.invalidateLevelBar();
			gameBoard.invalidateScoreBar();
		}
		spawn();
	}
	
	// The next piece spawns in rotation 0 with its pivot at row 0, column 4, and a new one is shown.
	private void spawn() {
		piece = board.new Piece(next.kind, 0, 0, 4);
		// The old preview piece must be erased before the new one is painted at the same pivot.
		preview.erasePiece(next);
		next = preview.new Piece(1 + random.nextInt(15), 0, 2, 2);
		gameBoard.invalidatePreview();
		updateGhost();
	}
	
	// Replaces the ghost with one dropped from the piece as far as it can go.
	private void updateGhost() {
		// ghost is null only on the first call from the constructor.
		if (ghost != null)
			board.erasePiece(ghost);
		// The ghost is painted onto the board cells, so anything that reads or saves the board
		// must erase it first.
		ghost = board.new GhostPiece(piece);
		while (ghost.canShift(2))
			ghost.move(2);
		gameBoard.invalidateBoard();
	}
	
	// Keeps the game for the constructor; the board is saved without its ghost.
	void save(Bundle state) {
		// The ghost is erased only for toString and is redrawn right after, so the live board
		// keeps it.
		board.erasePiece(ghost);
		state.putString("board", board.toString());
		updateGhost();
		state.putIntArray("piece", piece.getState());
		state.putInt("next", next.kind);
		state.putInt("lines", lines);
		state.putInt("score", score);
		state.putBoolean("paused", paused);
	}
	
	private void play(int sound) {
		if (GameSettings.isAudioEnabled())
			GameSettings.soundManager.playSound(activity, sound);
	}
}
