/*
 * Level bar: the fill shows progress through the current group of five cleared lines, and the
 * label gives the level, with level 11 shown as a full bar labelled 10.
 */
package com.jaldelix.spaceblock.game;

import android.content.Context;
import android.graphics.Rect;

import com.jaldelix.spaceblock.R;

class LevelBar extends GameBoard.InfoBar {
	final GameBoard board;
	
	LevelBar(GameBoard board, Context context, Rect frameRect, int scaleFactor) {
		board.super(context, frameRect, scaleFactor);
		this.board = board;
	}
	
	@Override
	int getFillWidth() {
		// Example: 12 lines cleared gives 12 % 5 = 2, so the fill covers 40% of the distance to
		// the inner right edge.
		return board.game.getLevel() == 11 ? contentLeft+contentWidth-insets[1] :
			Math.round((contentLeft+contentWidth-insets[1]) * (((board.game.getLinesCleared() % 5) / 5.0f)));
	}
	
	@Override
	String getLabel() {
		return " " + getResources().getString(R.string.level) + ":  "
				+ (board.game.getLevel() == 11 ? 10 : board.game.getLevel());
	}
}
