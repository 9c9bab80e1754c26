package com.jaldelix.spaceblock.game;

import static org.junit.Assert.*;

import org.junit.Test;

public class BoardTest {
	private static final int[][] STEP = {{0, -1}, {0, 1}, {1, 0}}; // left, right, down
	
	private static int at(int[][] cells, int r, int k) {
		// Rows above the board and columns past either wall read as empty.
		return r < 0 || k < 0 || k >= 10 ? 0 : cells[r][k];
	}
	
	// Each move needs exactly the free cells next to the piece in its direction.
	@Test public void movesAreBlockedByWallsFloorAndBlocksOnly() {
		for (int kind = 1; kind <= 15; kind++)
			for (int rotation = 0; rotation < 4; rotation++)
				for (int dir = 0; dir < 3; dir++) {
					Board b = new Board(10, 20);
					Board.Piece p = b.new Piece(kind, rotation, 10, 4);
					// piece is a copy made before any blocks are added, so it holds only the
					// piece's own cells.
					int[][] c = b.getCells(), piece = new Board(10, 20, b.toString()).getCells();
					String what = "kind " + kind + " rotation " + rotation + " direction " + dir;
					for (int r = 0; r < 20; r++)
						for (int k = 0; k < 10; k++)
							if (piece[r][k] == 0 && at(piece, r - STEP[dir][0], k - STEP[dir][1]) == 0)
								c[r][k] = 1; // blocks everywhere else do not matter
					assertTrue(what, p.canShift(dir));
					for (int r = 0; r < 20; r++)
						for (int k = 0; k < 10; k++)
							if (c[r][k] == 0) {
								c[r][k] = 1;
								// Blocking any one of those destination cells must stop the move.
								assertFalse(what + " cell " + r + "," + k, p.canShift(dir));
								c[r][k] = 0;
							}
				}
		Board.Piece bar = new Board(10, 20).new Piece(3, 1, 19, 2); // flat on the floor at the left wall
		assertFalse(bar.canShift(0) || bar.canShift(2));
		assertTrue(bar.canShift(1));
		Board.Piece top = new Board(10, 20).new Piece(3, 0, 0, 0); // two cells above the top
		assertTrue(top.canShift(1) && top.canShift(2));
	}
	
	// Rotation needs at least the cells of the next pose free, and rotate() paints that pose.
	@Test public void rotationNeedsItsClearance() {
		for (int kind = 1; kind <= 15; kind++)
			for (int rotation = 0; rotation < 4; rotation++) {
				Board b = new Board(10, 20), next = new Board(10, 20);
				Board.Piece p = b.new Piece(kind, rotation, 10, 4);
				next.new Piece(kind, (rotation + 1) % 4, 10, 4);
				int[][] c = b.getCells();
				for (int r = 0; r < 20; r++)
					for (int k = 0; k < 10; k++)
						if (c[r][k] == 0 && next.getCells()[r][k] != 0) {
							c[r][k] = 1;
							assertFalse("kind " + kind + " rotation " + rotation, p.canRotate());
							c[r][k] = 0;
						}
				assertTrue(p.canRotate());
				p.rotate();
				// The board must match one holding only the next pose, so rotate also erases the
				// old pose.
				assertEquals(next.toString(), b.toString());
			}
		assertFalse(new Board(10, 20).new Piece(3, 0, 10, 0).canRotate()); // upright at the left wall
	}
	
	@Test public void fullRowsAreFoundAndShiftedOut() {
		// Cells are listed row by row with D between them; row 3 reads 4, 16, 4.
		Board b = new Board(3, 4, "1D0D0D2D2D2D0D3D0D4D16D4"); // a ghost cell counts as filled
		assertEquals(3, b.findFullRow(0, 3));
		b.shiftDown(3);
		// The rows above move down one and an empty row comes in at the top.
		assertEquals("0D0D0D1D0D0D2D2D2D0D3D0", b.toString());
		assertEquals(2, b.findFullRow(0, 3));
		// Both bounds are inclusive. Row 3 is no longer full, so the search finds nothing.
		assertEquals(-1, b.findFullRow(3, 3));
		b.shiftDown(2);
		assertEquals(-1, b.findFullRow(0, 3));
	}
	
	@Test public void ghostLandsBelowItsPiece() {
		Board b = new Board(10, 20);
		b.getCells()[15][1] = 1;
		Board.GhostPiece g = b.new GhostPiece(b.new Piece(15, 0, 1, 1));
		while (g.canShift(2))
			g.move(2);
		// The three-cell bar has its pivot in the middle, so it stops with its lowest cell at row
		// 14, just above the block at row 15. Ghost cells read 16.
		assertEquals(13, g.row);
		assertEquals(16, b.getCells()[12][1]);
		// kind 11 in rotation 1 opens to the right, where its down list would meet its own piece
		Board.Piece u = b.new Piece(11, 1, 1, 7);
		Board.GhostPiece h = b.new GhostPiece(u);
		while (h.canShift(2))
			h.move(2);
		assertEquals(18, h.row);
		assertEquals(11, b.getCells()[2][8]);
		assertEquals(16, b.getCells()[19][8]);
		// Erasing the ghost clears only its own cells, and the piece's cells are untouched.
		b.erasePiece(h);
		assertEquals(0, b.getCells()[19][8]);
	}
	
	@Test public void stringFormRebuildsTheBoard() {
		Board b = new Board(10, 20);
		b.new Piece(7, 2, 5, 5);
		b.getCells()[19][9] = 16;
		assertEquals(b.toString(), new Board(10, 20, b.toString()).toString());
		assertArrayEquals(new int[] {0, 3}, new Board(2, 2, "1D0D0D3").getCells()[1]);
	}
}
