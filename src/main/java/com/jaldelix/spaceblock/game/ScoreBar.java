/*
 * Score bar: the fill shows the score as a share of the high score saved when the board was built;
 * once the score passes it, the bar is full and labelled as a high score.
 */
package com.jaldelix.spaceblock.game;

import android.content.Context;
import android.graphics.Rect;

import com.jaldelix.spaceblock.R;

class ScoreBar extends GameBoard.InfoBar {
	final GameBoard board;
	
	ScoreBar(GameBoard board, Context context, Rect frameRect, int scaleFactor) {
		board.super(context, frameRect, scaleFactor);
		this.board = board;
	}
	
	@Override
	int getFillWidth() {
		return board.game.getScore() > board.highScore ? contentLeft+contentWidth-insets[1] :
			Math.round((contentLeft+contentWidth-insets[1]) * (board.highScore == 0 ? 1.0f :
				board.game.getScore() / (float) board.highScore));
	}
	
	@Override
	String getLabel() {
		return " " + (board.game.getScore() > board.highScore ? (getResources().getString(R.string.high_score)
					+ ":  " + board.game.getScore()) :
				getResources().getString(R.string.score) + ":  " + board.game.getScore()
						+ " / " + board.highScore);
	}
}
