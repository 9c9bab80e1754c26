/*
 * Builds the whole game screen as one RelativeLayout. It holds a playing board grid, a next-piece
 * preview grid, level and score bars, pause and control-toggle buttons, and four on-screen control
 * buttons, all sized from screenHeight and screenWidth. The grids draw straight from the int[][]
 * arrays passed to the constructor, so the owner changes those arrays and then calls the
 * invalidate methods to redraw. Swipes and button presses reach the game through the
 * SwipeController subclass that stores itself in swipeController. The swiping and moved flags are
 * shared by swipe handling, the down button and endSwipe, so that once endSwipe is called, further
 * drops stop until the finger lifts.
 */
package com.jaldelix.spaceblock.game;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.f;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.RelativeLayout;

import com.jaldelix.spaceblock.R;

import app.game.core.GameSettings;
import lib.support.content.res.DrawableFactory;

import static app.game.core.GameSettings.decodeSampledBitmap;
import static app.game.core.GameSettings.getHighScore;
import static app.game.core.GameSettings.isAppInBackground;
import static app.game.core.GameSettings.isButtonInputEnabled;
import static app.game.core.GameSettings.screenHeight;
import static app.game.core.GameSettings.screenWidth;
import static app.game.core.GameSettings.soundManager;

import java.util.ArrayList;

@SuppressLint("ViewConstructor")
class GameBoard extends RelativeLayout {
	/**
	 * High score read once at construction, with a stored -1 treated as 0; ScoreBar compares the
	 * live score against it.
	 */
	final int highScore;
	final Game game;
	private boolean swiping; // Whether or not the player is swiping.
	private boolean moved; // Set by endSwipe() while swiping; blocks further drops until release.
	/**
	 * Set only through setPaused; while true the board grid draws its frame and no blocks.
	 */
	private boolean paused;
	/**
	 * Always true after construction; it selects bitmap drawing for non-empty cells and zero cell
	 * padding for both grids.
	 */
	private boolean useBitmaps;
	private boolean hapticOn;
	/**
	 * Starts from the saved button-input setting and is flipped by the toggle button; while true,
	 * swipes are ignored and the board is centred above the control row.
	 */
	private boolean controlsVisible;
	
	private final HighlightBlockGrid board;
	private final BlockGrid preview;
	/**
	 * Four screen areas around the board that onDraw dims; updateLayout moves them after the board
	 * is moved.
	 */
	private final Rect[] borders;
	private final BorderFrame pauseButton;
	private final BorderFrame toggleButton;
	private final InfoBar levelBar;
	private final InfoBar scoreBar;
	private final ToolButton leftButton;
	private final ToolButton rightButton;
	private final ToolButton downButton;
	private final ToolButton rotateButton;
	private final Paint bitmapPaint;
	/**
	 * Indexed by cell value 0 to 15, the same indices as blockBitmaps; value 0 is transparent, so
	 * empty cells show the background.
	 */
	private final Paint[] blockPaints;
	private final Paint strokePaint;
	private final Paint dimPaint;
	private final Paint whitePaint;
	/**
	 * Shared by both info bars; each bar sets the bounds just before drawing, so one drawable
	 * serves both.
	 */
	private final GradientDrawable progressBarDrawable;
	
	/**
	 * Filled in by the SwipeController constructor; every listener calls the game through it, so a
	 * subclass must exist before the first touch.
	 */
	private SwipeController swipeController;
	
	// A view that draws a solid frame between its bounds (contentRect) and an inner rectangle (frameRect).
	abstract class FramedView extends View {
		protected Rect frameRect;
		protected Rect contentRect;
		protected int contentLeft;
		protected int contentTop;
		protected int contentWidth;
		protected int contentHeight;
		protected int[] insets; // top, right, bottom, left
		protected Rect[] borderRects;
		
		/**
		 * Insets are the distances between the outer content edges and the inner frame edges; for
		 * example, a content rectangle 10 px larger on every side gives insets {10, 10, 10, 10}
		 * and a top strip of (0, 0, width, 10).
		 */
		protected FramedView(Context context, Rect frameRect, Rect contentRect) {
			super(context);
			this.frameRect = frameRect;
			this.contentRect = contentRect;
			contentLeft = contentRect.left;
			contentTop = contentRect.top;
			contentWidth = contentRect.width();
			contentHeight = contentRect.height();
			insets = new int[] {
					frameRect.top - contentRect.top,
					contentRect.right - frameRect.right,
					contentRect.bottom - frameRect.bottom,
					frameRect.left - contentRect.left};
			// The view is sized to contentRect and placed by margins, so all drawing below uses
			// coordinates relative to the view's own top-left corner.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(contentWidth, contentHeight);
			params.leftMargin = contentLeft;
			params.topMargin = contentTop;
			setLayoutParams(params);
			borderRects = new Rect[] {
					new Rect(0, 0, contentWidth, insets[0]),
					new Rect(contentWidth - insets[1], 0, contentWidth, contentHeight),
					new Rect(0, contentHeight - insets[2], contentWidth, contentHeight),
					new Rect(0, 0, insets[3], contentHeight) };
		}
		
		@Override protected void onDraw(Canvas canvas) {
			for (Rect rect : borderRects)
				canvas.drawRect(rect, whitePaint);
		}
	}
	
	/**
	 * Grid of cells drawn inside a frame; the cells array is kept by reference, so changes the
	 * caller makes show on the next draw.
	 */
	private class BlockGrid extends FramedView {
		// final data members representing the cell grid and some constant dimensions (of the cells).
		protected final int cellSize;
		protected final int rows;
		protected final int cols;
		/**
		 * Gap taken off each side of every cell rectangle; the constructor passes 0 when bitmaps
		 * are used.
		 */
		protected int cellPadding;
		protected Rect[][] cellRects; // Data structure representing the grid for cell dimension/positioning
		protected final int[][] cells;
		/**
		 * Sixteen entries indexed by cell value; several values share one bitmap object, and index
		 * 0 stays null because empty cells are never drawn as bitmaps.
		 */
		protected final Bitmap[] blockBitmaps;
		
		
		/**
		 * Called from the BlockGrid constructor, so an override runs before the subclass's own
		 * fields are initialised and may rely only on fields set earlier, such as cellSize.
		 */
		protected Bitmap loadBlockBitmap(Resources resources, int id) {
			return decodeSampledBitmap(resources, id, cellSize, cellSize);
		}
		
		// Sets the mutable offset of the y axis in the content rectangle
		protected void setTopOffset(int topOffset) {
			this.contentTop = topOffset;
			// The existing params object is changed and set again so the parent re-lays out the
			// view at the new top margin.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
			params.topMargin = contentTop;
			setLayoutParams(params);
		}
		
		/**
		 * The content rectangle is the frame grown by padding on every side, so all four insets
		 * equal padding. Example: padding 4, cellSize 30, shading 2 puts cell (1, 2) at left
		 * 4+2+60=66, top 4+2+30=36, right 4-2+90=92, bottom 4-2+60=62, which is a 26 px square
		 * inside a 30 px slot.
		 */
		protected BlockGrid(Context context, Rect frameRect, int padding, int[][] cells, int cellSize, int shading) {
			super(context, frameRect, new Rect(frameRect.left-padding, frameRect.top-padding, frameRect.right+padding, frameRect.bottom+padding));
			this.cells = cells;
			rows = cells.length;
			// Requires at least one row, and every row must be as long as the first.
			cols = cells[0].length;
			this.cellSize = cellSize;
			cellPadding = shading;
			cellRects = new Rect[rows][cols];
			
			// Constructing the Rect data structure for the grid.
			for (int r = 0; r < rows; r++)
				for (int c = 0; c < cols; c++)
					cellRects[r][c] = new Rect(	insets[3] + cellPadding + c * cellSize,
												insets[0] + cellPadding + r * cellSize,
												insets[1] - cellPadding + (c+1) * cellSize,
												insets[2] - cellPadding + (r+1) * cellSize);
			
			
			Resources resources = getResources();
			
			// Cell values 0 to 15 index this array directly; value 16 is handled before any lookup
			// in onDraw, and any other value would be out of range.
			blockBitmaps = new Bitmap[16];
			
			
			blockBitmaps[0] = null;
			blockBitmaps[1] = loadBlockBitmap(resources, R.drawable.block_pink);
			blockBitmaps[2] = blockBitmaps[1];
			blockBitmaps[3] = loadBlockBitmap(resources, R.drawable.block_purple);
			blockBitmaps[4] = loadBlockBitmap(resources, R.drawable.block_red);
			blockBitmaps[5] = blockBitmaps[4];
			blockBitmaps[6] = loadBlockBitmap(resources, R.drawable.block_orange);
			blockBitmaps[7] = blockBitmaps[6];
			blockBitmaps[8] = loadBlockBitmap(resources, R.drawable.block_cyan);
			blockBitmaps[9] = blockBitmaps[8];
			blockBitmaps[10] = loadBlockBitmap(resources, R.drawable.block_green);
			blockBitmaps[11] = loadBlockBitmap(resources, R.drawable.block_white);
			blockBitmaps[12] = loadBlockBitmap(resources, R.drawable.block_brown);
			blockBitmaps[13] = loadBlockBitmap(resources, R.drawable.block_yellow);
			blockBitmaps[14] = blockBitmaps[13];
			// Value 15 reuses the purple bitmap decoded for value 3.
			blockBitmaps[15] = blockBitmaps[3];
		}
		
		// Draws the frame and the blocks of the grid; cells marked 16 are skipped.
		@Override protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			Rect rect;
			Paint paint;
			for (int r = 0; r < rows; r++)
				for (int c = 0; c < cols; c++) {
					if (cells[r][c] == 16)
						continue;
					
					// With bitmaps, non-zero cells are drawn as bitmaps and skip the rectangle;
					// value 0 still falls through to its transparent paint.
					if (useBitmaps)
					{
						if(cells[r][c]!=0)
						{
							// A null source rectangle scales the whole bitmap into the cell
							// rectangle.
							canvas.drawBitmap(blockBitmaps[cells[r][c]], null, cellRects[r][c], null);
   							continue;
						}
						else
						{
							rect = cellRects[r][c];
	   						paint = blockPaints[cells[r][c]];
						}
					}
					else
					{
						rect = cellRects[r][c];
   						paint = blockPaints[cells[r][c]];
					}
					canvas.drawRect(rect, paint);
				}
		}
	}
	
	// Board grid: draws nothing more while paused and outlines the cells marked 16.
	private class HighlightBlockGrid extends BlockGrid {
		
		private HighlightBlockGrid(Context context, Rect frameRect, int padding, int[][] cells,int cellSize, int shading)
		{
			super(context, frameRect, padding, cells, cellSize,shading);
		}
		
		/**
		 * Decodes at the resource's own pixel size with density scaling turned off; if that runs
		 * out of memory, it falls back to a decode sampled down to the cell size.
		 */
		@Override
		protected Bitmap loadBlockBitmap(Resources resources, int id) {
			Bitmap bmp;
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inScaled = false;
			try
			{
				bmp = BitmapFactory.decodeResource(resources, id, o);
			}
			catch(OutOfMemoryError e)
			{
				bmp = decodeSampledBitmap(resources, id, cellSize, cellSize);
			}
			
			return bmp;
		}
		
		/**
		 * Filled during one draw and cleared at its end, so the same list is reused each frame.
		 */
		private final ArrayList<Rect> ghostCells = new ArrayList<Rect>();
		
		@Override
		protected void onDraw(Canvas canvas)
		{
			// Only the frame (FramedView.onDraw), since BlockGrid.onDraw would draw every block.
			for (Rect rect : borderRects)
				canvas.drawRect(rect, whitePaint);
			// While paused, only the frame is drawn and the blocks stay hidden.
			if (paused)
				return;
			
			Rect rect;
			Paint paint;
			for (int r = 0; r < rows; r++)
				for (int c = 0; c < cols; c++) {
					if (cells[r][c] == 16) {
						ghostCells.add(cellRects[r][c]); // Outlined after the other cells are drawn.
						continue;
					}
					if(useBitmaps)
					{
						if(cells[r][c] !=0)
						{
							canvas.drawBitmap(blockBitmaps[cells[r][c]], null, cellRects[r][c], null);
   							continue;
						}
						else
						{
							rect = cellRects[r][c];
	   						paint = blockPaints[cells[r][c]];
						}
					}
					else
					{
						rect = cellRects[r][c];
   						paint = blockPaints[cells[r][c]];
					}
					canvas.drawRect(rect, paint);
				}
			
			// Outlines are drawn after every fill so they sit on top of neighbouring blocks.
			for(Rect ghostCell : ghostCells)
			canvas.drawRect(ghostCell, strokePaint);
			ghostCells.clear();
		}
	}
	
	/**
	 * Button made of a white frame plus a bitmap drawn into innerRect; used for the pause and
	 * toggle buttons.
	 */
	private class BorderFrame extends f {
		private final Rect borderRects[];
		private int[] borderWidths;
		private Rect innerRect;
		private final Bitmap image;
		
		
		// Note: the 'contentRect' is a subset of the 'frameRect' that represents a hole in the middle of the frame.
		protected BorderFrame(Context context, Rect contentRect, Rect frameRect, Bitmap image, Rect innerRect) {
			super(context);
			this.setBackgroundColor(Color.TRANSPARENT);
			this.innerRect = innerRect;
			// Each width is the gap between the two rectangles on that side; a side where they
			// coincide gets a zero-width strip.
			borderWidths = new int[] {
					contentRect.top - frameRect.top, 				// Top border width
					frameRect.right - contentRect.right, 			// Right border width
					frameRect.bottom - contentRect.bottom,			// Bottom border width
					contentRect.left - frameRect.left};				// Left border width
			
			this.image = image;
			
			// Set margins according to position of frameRect.
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(frameRect.width(), frameRect.height());
			layoutParams.leftMargin = frameRect.left;
			layoutParams.topMargin = frameRect.top;
			this.setLayoutParams(layoutParams);
			
			// Fill out the Rects that represent the four borders, relative to the view's top-left corner.
			borderRects = new Rect[] {
					new Rect(0, 0, frameRect.width(), borderWidths[0]),																							//top
					new Rect(frameRect.width() - borderWidths[1], 0, frameRect.width(), frameRect.height()),									//right
					new Rect(0, frameRect.height() - borderWidths[2], frameRect.width(), frameRect.height()),								//bottom
					new Rect(0, 0, borderWidths[3], frameRect.height()) };																						//left
		} // end constructor
		
		/**
		 * innerRect is in the view's own coordinates, so the image is scaled into it after the
		 * borders are drawn.
		 */
		@Override protected void onDraw(Canvas canvas) {
			for (Rect rect : borderRects)
				canvas.drawRect(rect, whitePaint);
			canvas.drawBitmap(image, null, innerRect, bitmapPaint);
		} // end onDraw method
	}
	
	// Draws the bars for the user, e.g. Level and Score.
	abstract class InfoBar extends FramedView {
		private Paint textPaint;
		
		/**
		 * The content rectangle extends only right and bottom by scaleFactor, so the insets are
		 * {0, scaleFactor, scaleFactor, 0} and the frame shows as a strip on the right and on the
		 * bottom only.
		 */
		InfoBar(Context context, Rect frameRect, int scaleFactor) {
			super(	context, frameRect,	// frameRect
					new Rect(frameRect.left, frameRect.top, frameRect.right + scaleFactor, frameRect.bottom + scaleFactor)); //contentRect
			// Returns true for every event, so touches landing on a bar are consumed here and go
			// no further.
			this.setOnTouchListener(new View.OnTouchListener() {
				@Override public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
			textPaint = new Paint();
			textPaint.setColor(Color.WHITE);
			textPaint.setAntiAlias(true);
			// Text starts at two thirds of the inner height; for example, an inner height of 45 px
			// gives size 30.
			textPaint.setTextSize(Math.round((contentHeight - insets[0] - insets[2]) / 1.5f));
			textPaint.setTypeface(GameSettings.impactFont);
			textPaint.setColor(Color.WHITE);
		}
		
		// Right edge of the progress fill.
		abstract int getFillWidth();
		
		// Text shown on the bar.
		abstract String getLabel();
		
		// Shrinks the text size until the text fits the bar, then draws it.
		private void drawFittedText(Canvas canvas, String text) {
			// Shrinks by 1 px until the text plus one space fits inside the inner width. The
			// reduced size stays on textPaint, so it never grows back on later draws. Example:
			// inner width 300, space 10, text 295 wide makes it shrink, because 295 >= 290.
			while (true) {
				float widthText = textPaint.measureText(text);
				int widthBar = contentWidth - insets[1] - insets[3];
				float widthSpace = textPaint.measureText(" ");
				if (widthText >= widthBar - widthSpace)
					textPaint.setTextSize(textPaint.getTextSize() - 1f);
				else
					break;
			}
			Rect bounds = new Rect();
			textPaint.getTextBounds(text, 0, text.length(), bounds);
			// Text starts at the left inset, with its baseline at half the text height below the
			// middle of the inner height; both halves use integer division.
			canvas.drawText(text, insets[3], bounds.height()/2 + Math.round((contentHeight - insets[0] - insets[2])/2), textPaint);
		}
		
		// Draws the frame, the progress fill and the label.
		@Override public void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			String msg = getLabel();
			int fillWidth = getFillWidth();
			// The fill runs from the left inset to the subclass's fill edge and between the top
			// and bottom insets.
			progressBarDrawable.setBounds(insets[3], insets[0], fillWidth, contentHeight - insets[2]);
			progressBarDrawable.draw(canvas);
			drawFittedText(canvas, msg);
		} // end onDraw method
	}
	// end inner class InfoBar
	
	private abstract class ToolButton extends f {
		private Runnable repeatAction;
		private int pressCount;
		
		private ToolButton(Context context, Rect rect) {
			super(context);
			this.setBackgroundColor(0);
			pressCount = 0;
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(rect.width(), rect.height());
			layoutParams.leftMargin = rect.left;
			layoutParams.topMargin = rect.top;
			this.setLayoutParams(layoutParams);
		}
		
		/**
		 * Draws in the button's own coordinates, after the parent class has drawn its background.
		 */
		abstract void drawIcon(Canvas canvas);
		
		@Override protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			drawIcon(canvas);
		}
	}
	
	abstract class SwipeController implements View.OnTouchListener {
		private VelocityTracker velocityTracker;
		private boolean tapPending;
		private int downX, downY; // The x- and y-values used to track displacement when swiping.
		/**
		 * A downward velocity, in pixels per second because computeCurrentVelocity(1000) is used,
		 * above which a downward swipe hard-drops. It equals 100 cells per second; with cellSize
		 * 30 that is 3000 px/s.
		 */
		private int flingThreshold = 100 * board.cellSize;
		

		/**
		 * Stores itself in the outer swipeController, so the last instance created receives every
		 * button and gesture call.
		 */
		SwipeController() {
			swipeController = this;
			tapPending = true;
		}
		
		abstract void pause();
		
		abstract void rotate();
		
		abstract void softDrop();
		
		abstract void hardDrop();
		
		abstract void moveLeft();
		
		abstract void moveRight();
		
		abstract void onRelease();
		
		@Override public boolean onTouch(View v, MotionEvent event) {
			// While the control buttons are shown, swipes are ignored.
			if(controlsVisible)
				return true;
			
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// One tracker is obtained on the first gesture and then cleared and reused for
				// each later one.
				if (velocityTracker == null)
					velocityTracker = VelocityTracker.obtain();
				else
					velocityTracker.clear();
				
				velocityTracker.addMovement(event);
				// The down point is the origin for measuring movement; it is moved forward after
				// each step, so later steps are measured from there.
				downX = (int) event.getX();
				downY = (int) event.getY();
				return true;
				
			case MotionEvent.ACTION_MOVE:
				velocityTracker.addMovement(event);
				velocityTracker.computeCurrentVelocity(1000);
				int moveX = (int) event.getX();
				int moveY = (int) event.getY();
				int deltaX = moveX - downX;
				int deltaY = moveY - downY;
				// Nothing happens until the finger has moved at least one full cell along either
				// axis.
				if (Math.abs(deltaX) >= board.cellSize || Math.abs(deltaY) >= board.cellSize) {
					tapPending = false; // A swipe is not a tap, so the piece does not rotate on release.
					int col, row;
					// The larger axis wins, and a tie counts as horizontal. Example: cellSize 30,
					// deltaX 95, deltaY 40 gives col 3, so moveRight runs three times and downX
					// jumps to the current x, dropping the 5 px remainder.
					if (Math.abs(deltaX) >= Math.abs(deltaY)) {
						if ((col = Math.abs(deltaX / board.cellSize)) > 0) {
							if (deltaX >= 0)
								for (int i = 0; i < col; i++)
									moveRight();
							else
								for (int i = 0; i < col; i++)
									moveLeft();
							downX = moveX;
						}
					} else {
						// An upward swipe of a cell or more takes no action and only resets downY.
						if((row = Math.abs(deltaY/board.cellSize)) > 0)
						{
							if(deltaY >= 0)
							{
								// swiping lets endSwipe set moved; once moved is set, further
								// downward swipes do nothing until release.
								swiping = true;
								if(!moved)
								{
									// At or below the threshold it soft-drops once per whole cell
									// moved; above it, it hard-drops once. Example: threshold
									// 3000, velocity 1200, deltaY 65, cellSize 30 gives row 2, so
									// two soft drops.
									if(velocityTracker.getYVelocity() <= flingThreshold)
									for(int i=0; i< row; i++)
									softDrop();
									else
									hardDrop();
								}
							}
							downY = moveY;	
						}
					}
				}
				return true;
				
			// A release with no one-cell move counts as a tap and rotates. Then all gesture state
			// is reset for the next touch before onRelease is called.
			case MotionEvent.ACTION_UP:
				if (tapPending)
					rotate();
				downX = downY = 0;
				swiping = moved = false;
				tapPending = true;
				onRelease();
				return true;
			}
			
			// Actions other than down, move and up are not handled here and return false.
			return false;
		}
	}
	
	// Listener class to register press for the pause/resume button.
	private class PauseButtonListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent e) {
			switch(e.getAction())
			{
			// Only highlights the button here; setPaused later sets or clears the highlight to
			// match the paused state.
			case MotionEvent.ACTION_DOWN:
				// Presses are ignored while the app is in the background.
				if(!isAppInBackground(getContext()))
				{
					v.setBackgroundResource(R.drawable.grd_btn);
					hapticFeedback();
					swipeController.pause();
					
					if(GameSettings.isAudioEnabled())
						soundManager.playSound(getContext(), R.raw.btn_click);
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				v.setBackgroundResource(0);
			}
			
			return true;
		}
		
	}
	
	// Class to register press for disabling and enabling the buttons.
	private class ToggleButtonListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent e) {
			switch(e.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				if(!isAppInBackground(getContext()))
				{
					v.setBackgroundResource(R.drawable.grd_btn);
					hapticFeedback();			
					if(GameSettings.isAudioEnabled())
						soundManager.playSound(getContext(), R.raw.btn_click);
				}
				break;
			// The toggle acts on release, so one press flips it once. It saves the new state and
			// re-lays out the board and buttons.
			case MotionEvent.ACTION_UP:
				v.setBackgroundResource(0);
				controlsVisible = !controlsVisible;
				GameSettings.setButtonInputEnabled(controlsVisible);
				updateLayout();
				break;
			case MotionEvent.ACTION_CANCEL:
				v.setBackgroundResource(0);
			}
			
			return true;
		}
		
	}
	
	/**
	 * Press-and-hold repeat for the four control buttons. Each acts once on press, again after
	 * INIT_DELAY, then every MOVE_INTERVAL until release. The runnables are posted on the
	 * GameBoard itself, which lets stopRepeats cancel them.
	 */
	private class ControlButtonListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View view, MotionEvent e) {
			
			// Milliseconds; for example, holding left for 500 ms moves at 0, 200, 300, 400 and 500
			// ms, five moves in all.
			final int MOVE_INTERVAL = 100;
			final int INIT_DELAY = 200;
			
			switch (e.getAction()) {
				
			case MotionEvent.ACTION_DOWN:
				
				if (hapticOn) 
					hapticFeedback();
						
				if (view == leftButton) {
					leftButton.setBackgroundResource(R.drawable.grd_btn);
					// Each runnable reposts itself, so its loop ends only when removeCallbacks
					// runs on release, on cancel or from stopRepeats.
					leftButton.repeatAction = new Runnable() {
						
						@Override public void run() {
							swipeController.moveLeft();
							postDelayed(leftButton.repeatAction, MOVE_INTERVAL);
						}
					};
					removeCallbacks(leftButton.repeatAction);
					swipeController.moveLeft();
					postDelayed(leftButton.repeatAction, INIT_DELAY);
				} else if (view == rightButton) {
					rightButton.setBackgroundResource(R.drawable.grd_btn);
					rightButton.repeatAction = new Runnable() {
					
						@Override public void run() {
							swipeController.moveRight();
							postDelayed(rightButton.repeatAction, MOVE_INTERVAL);
						}
					};
					removeCallbacks(rightButton.repeatAction);
					swipeController.moveRight();
					postDelayed(rightButton.repeatAction, INIT_DELAY);
				} else if (view == downButton) {
					downButton.setBackgroundResource(R.drawable.grd_btn);
					// Marks a drop in progress so that endSwipe sets moved, which ends this
					// repeat.
					swiping = true;
					downButton.pressCount = 0;
					downButton.repeatAction = new Runnable() {
						@Override
						public void run() {
							// Once moved is set, the runnable returns without reposting, which
							// ends the loop.
							if (moved)
								return;
							swipeController.softDrop();
							downButton.pressCount ++;
							// The press itself counts as 1. Repeats at 200, 300, 400 and 500 ms
							// reach 5, and the run at 600 ms soft-drops, reaches 6, hard-drops and
							// stops reposting.
							if(downButton.pressCount == 6)
								swipeController.hardDrop();
							else
								postDelayed(downButton.repeatAction, MOVE_INTERVAL);
						}
					};
					removeCallbacks(downButton.repeatAction);
					swipeController.softDrop();
					downButton.pressCount ++;
					postDelayed(downButton.repeatAction, INIT_DELAY);
				} else if (view == rotateButton) {
					rotateButton.setBackgroundResource(R.drawable.grd_btn);
					rotateButton.repeatAction = new Runnable() {
						
						@Override
						public void run() {
							swipeController.rotate();
							postDelayed(rotateButton.repeatAction, MOVE_INTERVAL);
						}
					};
					removeCallbacks(rotateButton.repeatAction);
					swipeController.rotate();
					postDelayed(rotateButton.repeatAction, INIT_DELAY);
				}
				
				return true;
				
			// Release and cancel are handled alike: the game gets onRelease, the highlight is
			// cleared and the repeat is cancelled. The down button also resets the shared drop
			// flags.
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				swipeController.onRelease();
				if (view == leftButton) {
					leftButton.setBackgroundResource(0);
					removeCallbacks(leftButton.repeatAction);
				} else if (view == rightButton) {
					rightButton.setBackgroundResource(0);
					removeCallbacks(rightButton.repeatAction);
				} else if (view == downButton) {
					downButton.setBackgroundResource(0);
					removeCallbacks(downButton.repeatAction);
					downButton.pressCount = 0;
					swiping = moved = false;
				} else if (view == rotateButton) {
					rotateButton.setBackgroundResource(0);
					removeCallbacks(rotateButton.repeatAction);
				}
				
				return true;
			}
			return false;
		}
	}
	
	// Lays out the board, preview, info bars and buttons from the screen size.
	// General measurements are in pixels.
	GameBoard(Context context, final int[][] initBoard, int[][] initPreview, Game g) {
		super(context);
		this.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		useBitmaps = true;
		hapticOn = true;
		controlsVisible = isButtonInputEnabled();
		moved = false;
		swiping = false;
		game = g;
		// getHighScore is read twice; a stored -1 becomes 0.
		highScore = (getHighScore() == -1) ? 0 : getHighScore();
		// Example for screenHeight 1800 and a 20-row board: paddingBuffer 4, heightInfoBar 90,
		// heightButtons 94, heightTotal 282, (1800-282)/1.17 rounds to 1297, and 1297/20 gives
		// cellSize 64 with integer division, so heightBoard is 1280.
		final int paddingBuffer = Math.round(screenHeight/450.0f);
		final int heightInfoBar = Math.round(screenHeight/20.0f);
		final int heightButtons = heightInfoBar + paddingBuffer;
		final int heightTotal = 3 * heightButtons;
		final int cellSize = Math.round(Math.round((screenHeight-heightTotal)/1.17f)/initBoard.length);
		final int heightBoard = initBoard.length * cellSize;
		final int widthBoard = initBoard[0].length * cellSize;
		// Centred horizontally; for example, 10 columns at 64 px on a 1080 px screen give
		// leftBoard (1080-640)/2 = 220.
		final int leftBoard = ((screenWidth-widthBoard)/2);
		// Only a starting value; updateLayout sets the real top margin at the end of the
		// constructor.
		final int topBoard = ((controlsVisible ? screenHeight : screenHeight + 2 * heightButtons)-heightBoard)/2;
		// Preview cells fit the space left of the board. Continuing the example with a 4-column
		// preview: round(216/1.25) = 173, and 173/4 gives 43, so widthPreview is 172 and
		// leftPreview is (220-8-172)/2 = 20.
		final int cellSizePreview = Math.round((leftBoard-paddingBuffer)/1.25f)/initPreview[0].length;
		final int widthPreview = cellSizePreview * initPreview[0].length;
		final int heightPreview = cellSizePreview * initPreview.length;
		final int leftPreview = (leftBoard-2*paddingBuffer - widthPreview)/2;
		// A square button as tall as two info bars plus the gap between them, 184 in the example;
		// the four buttons are centred, so leftButtons = (1080-736)/2 = 172.
		final int heightButton = 2 * heightInfoBar + paddingBuffer;
		final int leftButtons = (screenWidth - 4 * heightButton)/2;
		
		final Rect boardRect = new Rect(leftBoard, topBoard, leftBoard + widthBoard, topBoard + heightBoard);
		final Rect previewRect = new Rect(leftPreview, topBoard, leftPreview + widthPreview, topBoard + heightPreview);
		// Both bars run from the left edge up to the square column that holds the pause and toggle
		// buttons.
		final Rect levelRect = new Rect(0, 0, screenWidth - heightButton - paddingBuffer, heightInfoBar);
		final Rect scoreRect = new Rect(0, paddingBuffer + heightInfoBar, screenWidth - heightButton - paddingBuffer, paddingBuffer + 2 * heightInfoBar);
		// The inner rectangle starts paddingBuffer to the right of the outer one and ends
		// paddingBuffer above its bottom, so these frames show only left and bottom strips.
		final Rect pauseInner = new Rect(levelRect.right + paddingBuffer, 0, screenWidth, levelRect.bottom);
		final Rect pauseOuter = new Rect(levelRect.right, 0, screenWidth, levelRect.bottom + paddingBuffer);
		final Rect toggleInner = new Rect(levelRect.right + paddingBuffer, levelRect.bottom + paddingBuffer, screenWidth, scoreRect.bottom);
		final Rect toggleOuter = new Rect(levelRect.right, levelRect.bottom + paddingBuffer, screenWidth, scoreRect.bottom + paddingBuffer);
		// The four controls sit side by side along the bottom edge in the order left, down,
		// rotate, right.
		final Rect leftControl = new Rect(leftButtons, screenHeight - heightButton, leftButtons + heightButton, screenHeight);
		final Rect downControl = new Rect(leftButtons + heightButton, screenHeight - heightButton, leftButtons + 2 * heightButton, screenHeight);
		final Rect rotateControl = new Rect(leftButtons + 2 * heightButton, screenHeight - heightButton, leftButtons + 3 * heightButton, screenHeight);
		final Rect rightControl = new Rect(leftButtons + 3 * heightButton, screenHeight - heightButton, leftButtons + 4 * heightButton, screenHeight);
		
		// The board frame is 2 * paddingBuffer thick; shading is 0 because useBitmaps was set true
		// just above.
		board = new HighlightBlockGrid(context, boardRect, 2 * paddingBuffer, initBoard, cellSize, useBitmaps ? 0 : Math.round(cellSize/12.5f));
		preview = new BlockGrid(context, previewRect, 0, initPreview, cellSizePreview, useBitmaps ? 0 : Math.round(cellSizePreview/12.5f));
		levelBar = new LevelBar(this, context, levelRect, paddingBuffer);
		scoreBar = new ScoreBar(this, context, scoreRect, paddingBuffer);
		
		// Each icon is inset by one sixth of the button size on every side; the paths use the
		// button's own coordinates.
		int iconBuffer = Math.round(heightButton/6.0f);
		Rect leftImgRect = new Rect(iconBuffer, iconBuffer, leftControl.width() - iconBuffer, leftControl.height() - iconBuffer);
		final Path leftArrow = new Path();
		leftArrow.rewind();
		// The tip is at the left middle and the head reaches the top and bottom at the centre
		// line; the shaft spans the middle half of the height out to the right edge.
		leftArrow.moveTo(leftImgRect.left, leftImgRect.centerY());
		leftArrow.lineTo(leftImgRect.centerX(), leftImgRect.bottom);
		leftArrow.lineTo(leftImgRect.centerX(), leftImgRect.top + 3*leftImgRect.height()/4);
		leftArrow.lineTo(leftImgRect.right, leftImgRect.top + 3*leftImgRect.height()/4);
		leftArrow.lineTo(leftImgRect.right, leftImgRect.top + leftImgRect.height()/4);
		leftArrow.lineTo(leftImgRect.centerX(), leftImgRect.top + leftImgRect.height()/4);
		leftArrow.lineTo(leftImgRect.centerX(), leftImgRect.top);
		leftArrow.lineTo(leftImgRect.left, leftImgRect.centerY());

		Rect rightImgRect = new Rect(iconBuffer, iconBuffer, rightControl.width() - iconBuffer, rightControl.height() - iconBuffer);
		final Path rightArrow = new Path();
		rightArrow.rewind();
		// Mirror image of the left arrow, with its tip at the right middle.
		rightArrow.moveTo(rightImgRect.right, rightImgRect.centerY());
		rightArrow.lineTo(rightImgRect.centerX(), rightImgRect.bottom);
		rightArrow.lineTo(rightImgRect.centerX(), rightImgRect.top + 3*rightImgRect.height()/4);
		rightArrow.lineTo(rightImgRect.left, rightImgRect.top + 3*rightImgRect.height()/4);
		rightArrow.lineTo(rightImgRect.left, rightImgRect.top + rightImgRect.height()/4);
		rightArrow.lineTo(rightImgRect.centerX(), rightImgRect.top + rightImgRect.height()/4);
		rightArrow.lineTo(rightImgRect.centerX(), rightImgRect.top);
		rightArrow.lineTo(rightImgRect.right, rightImgRect.centerY());
		
		Rect downImgRect = new Rect(iconBuffer, iconBuffer, downControl.width() - iconBuffer, downControl.height() - iconBuffer);
		final Path downArrow = new Path();
		downArrow.rewind();
		// Tip at the bottom centre, head across the full width at mid-height, shaft across the
		// middle half of the width up to the top.
		downArrow.moveTo(downImgRect.centerX(), downImgRect.bottom);
		downArrow.lineTo(downImgRect.left, downImgRect.centerY());
		downArrow.lineTo(downImgRect.left + downImgRect.width()/4, downImgRect.centerY());
		downArrow.lineTo(downImgRect.left + downImgRect.width()/4, downImgRect.top);
		downArrow.lineTo(downImgRect.left + 3*downImgRect.width()/4, downImgRect.top);
		downArrow.lineTo(downImgRect.left + 3*downImgRect.width()/4, downImgRect.centerY());
		downArrow.lineTo(downImgRect.right, downImgRect.centerY());
		downArrow.lineTo(downImgRect.centerX(), downImgRect.bottom);
		
		final Rect rotateImgRect = new Rect(iconBuffer, iconBuffer, rotateControl.width() - iconBuffer, rotateControl.height() - iconBuffer);
		final Bitmap rotateImg = GameSettings.decodeSampledBitmap(getResources(), R.drawable.arw_rotate, rotateImgRect.width(), rotateImgRect.height());
		
		int pauseBufferH = Math.round(pauseInner.height()/5.0f);
		int pauseBufferW = Math.round(pauseInner.width()/3.5f);
		// In the pause view's own coordinates; the left edge adds paddingBuffer to clear the left
		// frame strip.
		final Rect pauseImgRect = new Rect(pauseBufferW + paddingBuffer, pauseBufferH, pauseOuter.width() - pauseBufferW, pauseInner.height() - pauseBufferH);
		final Bitmap pauseImg = BitmapFactory.decodeResource(getResources(), R.drawable.img_pause);
		
		final Rect toggleImgRect = new Rect(pauseBufferW + paddingBuffer, 0, toggleOuter.width() - pauseBufferW, toggleInner.height());
		final Bitmap toggleImg = BitmapFactory.decodeResource(getResources(), R.drawable.img_enable);
		
		bitmapPaint = new Paint();
		bitmapPaint.setColor(Color.WHITE);
		bitmapPaint.setAntiAlias(true);
		
		pauseButton = new BorderFrame(context, pauseInner, pauseOuter, pauseImg, pauseImgRect);
		// Each button goes into its own wrap-content RelativeLayout that is then added to this
		// view.
		RelativeLayout layout = new RelativeLayout(context);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layout.addView(pauseButton);
		addView(layout, params);
		pauseButton.setOnTouchListener(new PauseButtonListener());
		
		toggleButton = new BorderFrame(context, toggleInner, toggleOuter, toggleImg, toggleImgRect);
		layout = new RelativeLayout(context);
		params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layout.addView(toggleButton);
		addView(layout, params);
		toggleButton.setOnTouchListener(new ToggleButtonListener());
		
		leftButton = new ToolButton(context, leftControl) {
			@Override
			void drawIcon(Canvas canvas) {
				canvas.drawPath(leftArrow, whitePaint);
			}
		};
		layout = new RelativeLayout(context);
		params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layout.addView(leftButton);
		addView(layout, params);
		leftButton.setOnTouchListener(new ControlButtonListener());
		
		rightButton = new ToolButton(context, rightControl) {
			@Override
			void drawIcon(Canvas canvas) {
				canvas.drawPath(rightArrow, whitePaint);
			}
		};
		layout = new RelativeLayout(context);
		params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layout.addView(rightButton);
		addView(layout, params);
		rightButton.setOnTouchListener(new ControlButtonListener());
		
		downButton = new ToolButton(context, downControl) {
			@Override
			void drawIcon(Canvas canvas) {
				canvas.drawPath(downArrow, whitePaint);
			}
		};
		layout = new RelativeLayout(context);
		params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layout.addView(downButton);
		addView(layout, params);
		downButton.setOnTouchListener(new ControlButtonListener());
		
		rotateButton = new ToolButton(context, rotateControl) {
			@Override
			void drawIcon(Canvas canvas) {
				canvas.drawBitmap(rotateImg, null, rotateImgRect, bitmapPaint);
			}
		};
		layout = new RelativeLayout(context);
		params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layout.addView(rotateButton);
		addView(layout, params);
		rotateButton.setOnTouchListener(new ControlButtonListener());
		
		setBackgroundResource(R.drawable.bg);
		
		// Dark areas of the background:
		borders = new Rect[] {
				new Rect(								// Top rectangle
						0, 0, 
						screenWidth, boardRect.top),
				new Rect(								// Right rectangle
						boardRect.right, boardRect.top, 
						screenWidth, boardRect.bottom),
				new Rect(								// Bottom rectangle
						0, boardRect.bottom,
						screenWidth, screenHeight),
				new Rect(								// Left rectangle
						0, boardRect.top,
						boardRect.left, boardRect.bottom) };
		
		// Dimming paint
		dimPaint = new Paint();
		// Black at alpha 100 of 255.
		dimPaint.setARGB(100, 0, 0, 0);
		
		// White paint for frames and arrows
		whitePaint = new Paint();
		whitePaint.setColor(Color.WHITE);
		
		// A stroke copy of the white paint; HighlightBlockGrid uses it to outline cells marked 16.
		strokePaint = new Paint(whitePaint);
		strokePaint.setStyle(Paint.Style.STROKE);
		
		// Progress bar drawable
		progressBarDrawable = (GradientDrawable) DrawableFactory.getDrawable(getContext(), R.drawable.grd_progress_bar);
		
		// Same indices as blockBitmaps; the pairs 1/2, 4/5, 6/7, 8/9 and 13/14 share a colour, and
		// 15 copies 3.
		blockPaints = new Paint[16];
		blockPaints[0] = new Paint();
		blockPaints[0].setColor(Color.TRANSPARENT);
		blockPaints[1] = new Paint();
		blockPaints[1].setColor(Color.argb(255, 255, 153, 255));
		blockPaints[2] = new Paint(blockPaints[1]);
		blockPaints[3] = new Paint();
		blockPaints[3].setColor(Color.argb(255, 204, 0, 204));
		blockPaints[4] = new Paint();
		blockPaints[4].setColor(Color.argb(255, 255, 0, 0));
		blockPaints[5] = new Paint(blockPaints[4]);
		blockPaints[6] = new Paint();
		blockPaints[6].setColor(Color.argb(255, 255, 128, 0));
		blockPaints[7] = new Paint(blockPaints[6]);
		blockPaints[8] = new Paint();
		blockPaints[8].setColor(Color.argb(255, 0, 255, 255));
		blockPaints[9] = new Paint(blockPaints[8]);
		blockPaints[10] = new Paint();
		blockPaints[10].setColor(Color.argb(255, 0, 255, 0));
		blockPaints[11] = new Paint();
		blockPaints[11].setColor(Color.argb(255, 255, 255, 255));
		blockPaints[12] = new Paint();
		blockPaints[12].setColor(Color.argb(255, 171, 84, 39));
		blockPaints[13] = new Paint();
		blockPaints[13].setColor(Color.argb(255, 255, 255, 0));
		blockPaints[14] = new Paint(blockPaints[13]);
		blockPaints[15] = new Paint(blockPaints[3]);
		
		addView(board);
		addView(preview);
		addView(levelBar);
		addView(scoreBar);
		
		leftButton.setVisibility(View.INVISIBLE);
		rightButton.setVisibility(View.INVISIBLE);
		downButton.setVisibility(View.INVISIBLE);
		rotateButton.setVisibility(View.INVISIBLE);
		// Must come last, because it reads scoreBar, leftButton's layout params and borders; it
		// also sets the buttons' real visibility.
		updateLayout();
	} // end constructor
	
	/**
	 * Centres the board vertically between the bottom of the score bar and either the screen
	 * bottom or the top of the control row. Example: score bar bottom 188, board 1280, screen
	 * 1800; hidden controls give 188 + (1800-188-1280)/2 = 354, and visible 184 px controls give
	 * 188 + (1800-188-184-1280)/2 = 262.
	 */
	private void updateLayout() {
		final int newBoardTop = scoreBar.contentRect.bottom + ((controlsVisible ? screenHeight - scoreBar.contentRect.bottom - leftButton.getLayoutParams().height : screenHeight - scoreBar.contentRect.bottom) - board.frameRect.height()) / 2;
		// Subtracting the top inset places the frame itself, not the padded content, at
		// newBoardTop.
		board.setTopOffset(newBoardTop - board.insets[0]);
		// The preview's frame top is lined up with the board's frame top.
		preview.setTopOffset(newBoardTop - preview.insets[0]);
		// The top dim strip ends at the board top and the bottom strip starts at the board's
		// bottom edge.
		borders[0].bottom = newBoardTop;
		borders[1].offsetTo(0, newBoardTop);
		borders[2].top = newBoardTop + board.frameRect.height();
		borders[3].offsetTo(board.frameRect.right, newBoardTop);
		if (controlsVisible) {
			leftButton.setVisibility(View.VISIBLE);
			rightButton.setVisibility(View.VISIBLE);
			downButton.setVisibility(View.VISIBLE);
			rotateButton.setVisibility(View.VISIBLE);
		} else {
			leftButton.setVisibility(View.INVISIBLE);
			rightButton.setVisibility(View.INVISIBLE);
			downButton.setVisibility(View.INVISIBLE);
			rotateButton.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Each of these helpers asks only one child view to redraw.
	 */
	void invalidateBoard() {
		board.invalidate();
	}
	
	void invalidatePreview() {
		preview.invalidate();
	}
	
	void invalidateLevelBar() {
		levelBar.invalidate();
	}
	
	void invalidateScoreBar() {
		scoreBar.invalidate();
	}
	
	/**
	 * Cancels any pending repeat runnables that ControlButtonListener posted on this view.
	 */
	void stopRepeats() {
		removeCallbacks(leftButton.repeatAction);
		removeCallbacks(downButton.repeatAction);
		removeCallbacks(rotateButton.repeatAction);
		removeCallbacks(rightButton.repeatAction);	
	}
	
	/**
	 * Loops over both grids with the board's array length, as both arrays have 16 entries. Shared
	 * entries are recycled once and skipped afterwards by the isRecycled check, and every entry is
	 * then set to null.
	 */
	void recycleBitmaps() {
		for (int i = 0; i < board.blockBitmaps.length; i++) {
			if (board.blockBitmaps[i] != null) {
				if (!board.blockBitmaps[i].isRecycled())
					board.blockBitmaps[i].recycle();
				board.blockBitmaps[i] = null;
			}
			if (preview.blockBitmaps[i] != null) {
				if (!preview.blockBitmaps[i].isRecycled())
					preview.blockBitmaps[i].recycle();
				preview.blockBitmaps[i] = null;
			}
		}
	}
	
	// Dims the areas around the board.
	@Override protected void onDraw(Canvas canvas) {
		// The background is drawn first, then the dim overlay on the areas around the board.
		super.onDraw(canvas);
		for (Rect rect : borders)
			canvas.drawRect(rect, dimPaint);
	}
	
	void setHapticEnabled(boolean enable) {
		this.hapticOn = enable;
	}
	
	/**
	 * A 20 ms vibration, only when haptics are on.
	 */
	void hapticFeedback() {
		if (hapticOn)
			GameSettings.vibrate(20);
	}
	
	/**
	 * Has effect only while a downward swipe or a down-button hold is in progress; moved then
	 * blocks further drops until release resets it.
	 */
	void endSwipe() {
		if (swiping)
			moved = true;
	}
	
	/**
	 * The pause button highlight follows the state, and both grids are asked to redraw so the
	 * board hides or shows its blocks.
	 */
	void setPaused(boolean paused) {
		this.paused = paused;
		pauseButton.setBackgroundResource((paused) ? R.drawable.grd_btn : 0);
		pauseButton.invalidate();
		board.invalidate();
		preview.invalidate();
	}
} //end class GameBoard
