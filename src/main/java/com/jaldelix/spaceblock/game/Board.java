/*
 * Keeps a grid of integer cells for a falling-block game and moves pieces over it by rewriting
 * those cells in place. In the grid, 0 is empty, 16 marks the ghost preview, and other values are
 * blocks, such as the kind number a Piece paints. A Piece stores only its kind, rotation and pivot
 * position, and reads its cell offsets from SHAPES. Every move or rotation goes through place(),
 * which erases the old cells and paints the new ones. canShift and canRotate test only the cells a
 * step would newly cover, and move and rotate do no checks of their own. GhostPiece reuses this
 * machinery but paints and erases only value 16; findFullRow and shiftDown clear completed rows,
 * and toString and the String constructor convert the grid to and from a 'D'-separated text form.
 */
package com.jaldelix.spaceblock.game;

/**
 * Owns the cell grid that every Piece and GhostPiece reads and writes. The pieces are inner
 * classes, so each one is bound to the Board instance that created it and edits that board's
 * cells, width and height directly.
 */
class Board {
    /**
     * Each kind has four rotations, and each rotation has five offset lists of (row, col) pairs.
     * Index 0 holds the cells the piece occupies, relative to its pivot. Index 1 holds the cells
     * that must be free for rotate() to succeed, as canRotate() checks them. Indices 2 to 4 hold
     * the cells that must be free to move left, right or down. So canShift(direction) reads index
     * direction + 2, where direction is 0 for left, 1 for right and 2 for down. Kind 0 is null
     * because cell value 0 means empty, so kinds start at 1. Cell value 16 is used for the ghost
     * piece, so a real kind must never be 16.
     */
    private static final int[][][][] SHAPES = new int[][][][]{
            null,
            /* kind 1 */ {
                    /* Rotation 0 */ {
                            /* current */ {0, 0, -1, 0, -1, 1, 1, 0, 0, -1},
                            /* canRotate */ {0, 1, 1, 1, 1, -1, -1, -1},
                            /* LEFT */ {-1, -1, 0, -2, 1, -1},
                            /* RIGHT */ {-1, 2, 0, 1, 1, 1},
                            /* DOWN */ {0, 1, 2, 0, 1, -1}
                    },
                    /* Rotation 1 */ {
                            /* current */ {0, 0, -1, 0, 0, 1, 1, 1, 0, -1},
                            /* canRotate */ {-1, 1, 1, 0, 1, -1, -1, -1},
                            /* LEFT */ {1, 0, 0, -2, -1, -1},
                            /* RIGHT */ {-1, 1, 0, 2, 1, 2},
                            /* DOWN */ {2, 1, 1, 0, 1, -1}
                    },
                    /* Rotation 2 */ {
                            /* current */ {0, 0, -1, 0, 0, 1, 1, 0, 1, -1},
                            /* canRotate */ {-1, 1, 1, 1, 0, -1, -1, -1},
                            /* LEFT */ {1, -2, 0, -1, -1, -1},
                            /* RIGHT */ {-1, 1, 0, 2, 1, 1},
                            /* DOWN */ {1, 1, 2, 0, 2, -1}
                    },
                    /* Rotation 3 */ {
                            /* current */ {0, 0, 0, 1, 1, 0, 0, -1, -1, -1},
                            /* canRotate */ {-1, 0, -1, 1, 1, 1, 1, -1},
                            /* LEFT */ {1, -1, 0, -2, -1, -2},
                            /* RIGHT */ {-1, 0, 0, 2, 1, 1},
                            /* DOWN */ {1, 1, 2, 0, 1, -1}
                    }
            },
            /* kind 2 */ {
                    /* Rotation 0 */ {
                            /* current */ {0, 0, -1, 0, -1, -1, 1, 0, 0, 1},
                            /* canRotate */ {0, -1, 1, 1, 1, -1, -1, 1},
                            /* LEFT */ {-1, -2, 0, -1, 1, -1},
                            /* RIGHT */ {-1, 1, 0, 2, 1, 1},
                            /* DOWN */ {0, -1, 2, 0, 1, 1}
                    },
                    /* Rotation 1 */ {
                            /* current */ {0, 0, 1, 0, 0, 1, -1, 1, 0, -1},
                            /* canRotate */ {1, 1, -1, 0, 1, -1, -1, -1},
                            /* LEFT */ {-1, 0, 0, -2, 1, -1},
                            /* RIGHT */ {-1, 2, 0, 2, 1, 1},
                            /* DOWN */ {1, -1, 2, 0, 1, 1}
                    },
                    /* Rotation 2 */ {
                            /* current */ {0, 0, -1, 0, 0, -1, 1, 0, 1, 1},
                            /* canRotate */ {-1, 1, 1, -1, 0, 1, -1, -1},
                            /* LEFT */ {1, -1, 0, -2, -1, -1},
                            /* RIGHT */ {-1, 1, 0, 1, 1, 2},
                            /* DOWN */ {1, -1, 2, 0, 2, 1}
                    },
                    /* Rotation 3 */ {
                            /* current */ {0, 0, 0, 1, -1, 0, 0, -1, 1, -1},
                            /* canRotate */ {1, 0, -1, 1, 1, 1, -1, -1},
                            /* LEFT */ {1, -2, 0, -2, -1, -1},
                            /* RIGHT */ {-1, 1, 0, 2, 1, 0},
                            /* DOWN */ {1, 1, 1, 0, 2, -1}
                    }
            },
            /* kind 3 */ {
                    /* Rotation 0 */ {
                            /* current */ {0, 0, -1, 0, -2, 0, 1, 0, 2, 0},
                            /* canRotate */ {-2, -1, -2, 1, -1, -2, -1, -1, -1, 1, -1, 2, 0, -2, 0, -1, 0, 1, 0, 2,
                            1, -2, 1, -1, 1, 1, 1, 2, 2, -1, 2, 1},
                            /* LEFT */ {-2, -1, -1, -1, 0, -1, 1, -1, 2, -1},
                            /* RIGHT */ {-2, 1, -1, 1, 0, 1, 1, 1, 2, 1},
                            /* DOWN */ {3, 0}
                    },
                    /* Rotation 1 */ {
                            /* current */ {0, 0, 0, 1, 0, 2, 0, -1, 0, -2},
                            /* canRotate */ {-2, -1, -2, 0, -2, 1, -1, -2, -1, -1, -1, 0, -1, 1, -1, 2, 1, -2, 1,
                            -1, 1, 0, 1, 1, 1, 2, 2, -1, 2, 0, 2, 1},
                            /* LEFT */ {0, -3},
                            /* RIGHT */ {0, 3},
                            /* DOWN */ {1, -2, 1, -1, 1, 0, 1, 1, 1, 2}
                    },
                    /* Rotation 2 */ {
                            /* current */ {0, 0, -1, 0, -2, 0, 1, 0, 2, 0},
                            /* canRotate */ {-2, -1, -2, 1, -1, -2, -1, -1, -1, 1, -1, 2, 0, -2, 0, -1, 0, 1, 0, 2,
                            1, -2, 1, -1, 1, 1, 1, 2, 2, -1, 2, 1},
                            /* LEFT */ {-2, -1, -1, -1, 0, -1, 1, -1, 2, -1},
                            /* RIGHT */ {-2, 1, -1, 1, 0, 1, 1, 1, 2, 1},
                            /* DOWN */ {3, 0}
                    },
                    /* Rotation 3 */ {
                            /* current */ {0, 0, 0, 1, 0, 2, 0, -1, 0, -2},
                            /* canRotate */ {-2, -1, -2, 0, -2, 1, -1, -2, -1, -1, -1, 0, -1, 1, -1, 2, 1, -2, 1,
                            -1, 1, 0, 1, 1, 1, 2, 2, -1, 2, 0, 2, 1},
                            /* LEFT */ {0, -3},
                            /* RIGHT */ {0, 3},
                            /* DOWN */ {1, -2, 1, -1, 1, 0, 1, 1, 1, 2}
                    }
            },
            /* kind 4 */ {
                    /* Rotation 0 */ {
                            /* current */ {0, 0, -1, 0, -2, 0, 1, 0, 1, 1},
                            /* canRotate */ {-2, 1, -1, 1, -1, 2, 0, -1, 0, 1, 0, 2, 1, -1},
                            /* LEFT */ {-2, -1, -1, -1, 0, -1, 1, -1},
                            /* RIGHT */ {-2, 1, -1, 1, 0, 1, 1, 2},
                            /* DOWN */ {2, 0, 2, 1}
                    },
                    /* Rotation 1 */ {
                            /* current */ {0, 0, 0, 1, 0, 2, 0, -1, 1, -1},
                            /* canRotate */ {-1, -1, -1, 0, 1, 0, 1, 1, 1, 2, 2, 0, 2, 1},
                            /* LEFT */ {0, -2, 1, -2},
                            /* RIGHT */ {0, 3, 1, 0},
                            /* DOWN */ {2, -1, 1, 0, 1, 1, 1, 2}
                    },
                    /* Rotation 2 */ {
                            /* current */ {0, 0, 1, 0, 2, 0, -1, 0, -1, -1},
                            /* canRotate */ {-1, 1, 0, -1, 0, -2, 0, 1, 1, -2, 1, -1, 2, -1},
                            /* LEFT */ {-1, -2, 0, -1, 1, -1, 2, -1},
                            /* RIGHT */ {-1, 1, 0, 1, 1, 1, 2, 1},
                            /* DOWN */ {0, -1, 3, 0}
                    },
                    /* Rotation 3 */ {
                            /* current */ {0, 0, 0, 1, -1, 1, 0, -1, 0, -2},
                            /* canRotate */ {-1, -2, -1, -1, -1, 0, 1, 0, 1, 1, -2, -1, -2, 0},
                            /* LEFT */ {-1, 0, 0, -3},
                            /* RIGHT */ {-1, 2, 0, 2},
                            /* DOWN */ {1, -2, 1, -1, 1, 0, 1, 1}
                    }
            },
            /* kind 5 */ {
                    /* Rotation 0 */ {
                            /* current */ {0, 0, -1, 0, -2, 0, 1, 0, 1, -1},
                            /* canRotate */ {-2, 1, -1, 1, -1, 2, 0, -1, 0, 1, 0, 2, -1, -1},
                            /* LEFT */ {-2, -1, -1, -1, 0, -1, 1, -2},
                            /* RIGHT */ {-2, 1, -1, 1, 0, 1, 1, 1},
                            /* DOWN */ {2, 0, 2, -1}
                    },
                    /* Rotation 1 */ {
                            /* current */ {0, 0, 0, 1, 0, 2, 0, -1, -1, -1},
                            /* canRotate */ {-1, 1, -1, 0, 2, 0, 1, 0, 1, 1, 1, 2, 2, 1},
                            /* LEFT */ {0, -2, -1, -2},
                            /* RIGHT */ {0, 3, -1, 0},
                            /* DOWN */ {1, -1, 1, 0, 1, 1, 1, 2}
                    },
                    /* Rotation 2 */ {
                            /* current */ {0, 0, 1, 0, 2, 0, -1, 0, -1, 1},
                            /* canRotate */ {1, 1, 0, -1, 0, -2, 0, 1, 1, -2, 1, -1, 2, -1},
                            /* LEFT */ {-1, -1, 0, -1, 1, -1, 2, -1},
                            /* RIGHT */ {-1, 2, 0, 1, 1, 1, 2, 1},
                            /* DOWN */ {0, 1, 3, 0}
                    },
                    /* Rotation 3 */ {
                            /* current */ {0, 0, 0, 1, 1, 1, 0, -1, 0, -2},
                            /* canRotate */ {-1, -2, -1, -1, -1, 0, 1, 0, 1, -1, -2, -1, -2, 0},
                            /* LEFT */ {1, 0, 0, -3},
                            /* RIGHT */ {1, 2, 0, 2},
                            /* DOWN */ {1, -2, 1, -1, 1, 0, 2, 1}
                    }
            },
            /* kind 6 */ {
                    /* Rotation 0 */ {
                            /* current */ {0, 0, -1, 1, 0, 1, 1, 0, 2, 0},
                            /* canRotate */ {-1, 2, 0, 2, 0, -2, 0, -1, 1, -2, 1, -1, 1, 1, 2, -1},
                            /* LEFT */ {-1, 0, 0, -1, 1, -1, 2, -1},
                            /* RIGHT */ {-1, 2, 0, 2, 1, 1, 2, 1},
                            /* DOWN */ {3, 0, 1, 1}
                    },
                    /* Rotation 1 */ {
                            /* current */ {0, 0, 0, -2, 0, -1, 1, 0, 1, 1},
                            /* canRotate */ {-2, -1, -2, 0, -1, -2, -1, -1, -1, 0, 1, -1, 2, 0, 2, 1},
                            /* LEFT */ {0, -3, 1, -1},
                            /* RIGHT */ {0, 1, 1, 2},
                            /* DOWN */ {1, -2, 1, -1, 2, 0, 2, 1}
                    },
                    /* Rotation 2 */ {
                            /* current */ {0, 0, -2, 0, -1, 0, 0, -1, 1, -1},
                            /* canRotate */ {-2, 1, -1, -1, -1, 1, -1, 2, 0, -2, 0, 1, 0, 2, 1, -2},
                            /* LEFT */ {-2, -1, -1, -1, 0, -2, 1, -2},
                            /* RIGHT */ {-2, 1, -1, 1, 0, 1, 1, 0},
                            /* DOWN */ {2, -1, 1, 0}
                    },
                    /* Rotation 3 */ {
                            /* current */ {0, 0, -1, -1, -1, 0, 0, 1, 0, 2},
                            /* canRotate */ {-2, -1, -2, 0, -1, 1, 1, 0, 1, 1, 1, 2, 2, 0, 2, 1},
                            /* LEFT */ {-1, -2, 0, -1},
                            /* RIGHT */ {-1, 1, 0, 3},
                            /* DOWN */ {0, -1, 1, 0, 1, 1, 1, 2}}
            },
            /* kind 7 */ {
                    /* Rotation 0 */ {
                            /* current */ {0, 0, -1, -1, 0, -1, 1, 0, 2, 0},
                            /* canRotate */ {-1, 0, -1, 1, 0, -2, 1, -2, 1, -1, 2, -1},
                            /* LEFT */ {-1, -2, 0, -2, 1, -1, 2, -1},
                            /* RIGHT */ {-1, 0, 0, 1, 1, 1, 2, 1},
                            /* DOWN */ {3, 0, 1, -1}
                    },
                    /* Rotation 1 */ {
                            /* current */ {0, 0, 0, -2, 0, -1, -1, 0, -1, 1},
                            /* canRotate */ {-1, -2, -1, -1, -2, -1, -2, 0, 0, 1, 1, 1},
                            /* LEFT */ {0, -3, -1, -1},
                            /* RIGHT */ {0, 1, -1, 2},
                            /* DOWN */ {1, -2, 1, -1, 1, 0, 0, 1}
                    },
                    /* Rotation 2 */ {
                            /* current */ {0, 0, -2, 0, -1, 0, 0, 1, 1, 1},
                            /* canRotate */ {-2, 1, -1, 1, -1, 2, 0, 2, 1, -1, 1, 0},
                            /* LEFT */ {-2, -1, -1, -1, 0, -1, 1, 0},
                            /* RIGHT */ {-2, 1, -1, 1, 0, 2, 1, 2},
                            /* DOWN */ {2, 1, 1, 0}
                    },
                    /* Rotation 3 */ {
                            /* current */ {0, 0, 1, -1, 1, 0, 0, 1, 0, 2},
                            /* canRotate */ {-1, -1, 0, -1, 1, 1, 1, 2, 2, 0, 2, 1},
                            /* LEFT */ {1, -2, 0, -1},
                            /* RIGHT */ {1, 1, 0, 3},
                            /* DOWN */ {1, 1, 1, 2, 2, -1, 2, 0}
                    }
            },
            /* kind 8 */ {
                    {
                            /* current */ {0, 0, 0, 1, 1, 0, 1, 1, -1, 1},
                            /* canRotate */ {-1, 2, 0, 2, 1, 2},
                            /* LEFT */ {-1, 0, 0, -1, 1, -1},
                            /* RIGHT */ {-1, 2, 0, 2, 1, 2},
                            /* DOWN */ {2, 0, 2, 1}
                    },
                    {
                            /* current */ {0, 0, 0, 1, 1, 0, 1, 1, 1, 2},
                            /* canRotate */ {2, 0, 2, 1, 2, 2},
                            /* LEFT */ {0, -1, 1, -1},
                            /* RIGHT */ {0, 2, 1, 3},
                            /* DOWN */ {2, 0, 2, 1, 2, 2}
                    },
                    {
                            /* current */ {0, 0, 0, 1, 1, 0, 1, 1, 2, 0},
                            /* canRotate */ {0, -1, 1, -1, 2, -1},
                            /* LEFT */ {0, -1, 1, -1, 2, -1},
                            /* RIGHT */ {0, 2, 1, 2, 2, 1},
                            /* DOWN */ {3, 0, 2, 1}
                    },
                    {
                            /* current */ {0, 0, 0, 1, 1, 0, 1, 1, 0, -1},
                            /* canRotate */ {-1, -1, -1, 0, -1, 1},
                            /* LEFT */ {0, -2, 1, -1},
                            /* RIGHT */ {0, 2, 1, 2},
                            /* DOWN */ {1, -1, 2, 0, 2, 1}
                    }
            },
            /* kind 9 */ {
                    {
                            /* current */ {0, 0, 0, 1, 1, 0, 1, 1, -1, 0},
                            /* canRotate */ {-1, 2, -1, 1, 0, 2},
                            /* LEFT */ {-1, -1, 0, -1, 1, -1},
                            /* RIGHT */ {-1, 1, 0, 2, 1, 2},
                            /* DOWN */ {2, 0, 2, 1}
                    },
                    {
                            /* current */ {0, 0, 0, 1, 1, 0, 1, 1, 0, 2},
                            /* canRotate */ {2, 2, 2, 1, 1, 2},
                            /* LEFT */ {0, -1, 1, -1},
                            /* RIGHT */ {0, 3, 1, 2},
                            /* DOWN */ {2, 0, 2, 1, 1, 2}
                    },
                    {
                            /* current */ {0, 0, 0, 1, 1, 0, 1, 1, 2, 1},
                            /* canRotate */ {2, 0, 1, -1, 2, -1},
                            /* LEFT */ {0, -1, 1, -1, 2, 0},
                            /* RIGHT */ {0, 2, 1, 2, 2, 2},
                            /* DOWN */ {2, 0, 3, 1}
                    },
                    {
                            /* current */ {0, 0, 0, 1, 1, 0, 1, 1, 1, -1},
                            /* canRotate */ {-1, -1, -1, 0, 0, -1},
                            /* LEFT */ {0, -1, 1, -2},
                            /* RIGHT */ {0, 2, 1, 2},
                            /* DOWN */ {2, -1, 2, 0, 2, 1}
                    }
            },
            /* kind 10 */ {
                    {
                            /* current */ {0, 0, -1, -1, -1, 0, -1, 1, 1, 0},
                            /* canRotate */ {0, -1, 0, 1, 1, -1, 1, 1},
                            /* LEFT */ {-1, -2, 0, -1, 1, -1},
                            /* RIGHT */ {-1, 2, 0, 1, 1, 1},
                            /* DOWN */ {0, -1, 2, 0, 0, 1}
                    },
                    {
                            /* current */ {0, 0, 0, -1, -1, 1, 0, 1, 1, 1},
                            /* canRotate */ {-1, -1, -1, 0, 1, -1, 1, 0},
                            /* LEFT */ {-1, 0, 0, -2, 1, 0},
                            /* RIGHT */ {-1, 2, 0, 2, 1, 2},
                            /* DOWN */ {1, -1, 1, 0, 2, 1}
                    },
                    {
                            /* current */ {0, 0, -1, 0, 1, -1, 1, 0, 1, 1},
                            /* canRotate */ {-1, -1, -1, 1, 0, -1, 0, 1},
                            /* LEFT */ {-1, -1, 0, -1, 1, -2},
                            /* RIGHT */ {-1, 1, 0, 1, 1, 2},
                            /* DOWN */ {2, -1, 2, 0, 2, 1}
                    },
                    {
                            /* current */ {0, 0, 0, -1, 0, 1, -1, -1, 1, -1},
                            /* canRotate */ {-1, 0, -1, 1, 1, 0, 1, 1},
                            /* LEFT */ {-1, -2, 0, -2, 1, -2},
                            /* RIGHT */ {-1, 0, 0, 2, 1, 0},
                            /* DOWN */ {2, -1, 1, 0, 1, 1}
                    }
            },
            /* kind 11 */ {
                    {
                            /* current */ {0, 0, 0, -1, 0, 1, -1, -1, -1, 1},
                            /* canRotate */ {1, 0, 1, 1, -1, 0},
                            /* LEFT */ {-1, -2, 0, -2, -1, 0},
                            /* RIGHT */ {-1, 2, 0, 2, -1, 0},
                            /* DOWN */ {1, -1, 1, 0, 1, 1}
                    },
                    {
                            /* current */ {0, 0, -1, 0, -1, 1, 1, 0, 1, 1},
                            /* canRotate */ {0, -1, 1, -1, 0, 1},
                            /* LEFT */ {-1, -1, 0, -1, 1, -1},
                            /* RIGHT */ {-1, 2, 0, 1, 1, 2},
                            /* DOWN */ {2, 0, 2, 1, 0, 1}
                    },
                    {
                            /* current */ {0, 0, 0, -1, 1, -1, 0, 1, 1, 1},
                            /* canRotate */ {-1, -1, -1, 0, 1, 0},
                            /* LEFT */ {0, -2, 1, -2, 1, 0},
                            /* RIGHT */ {0, 2, 1, 2, 1, 0},
                            /* DOWN */ {2, -1, 1, 0, 2, 1}
                    },
                    {
                            /* current */ {0, 0, -1, -1, -1, 0, 1, -1, 1, 0},
                            /* canRotate */ {-1, 1, 0, 1, 0, -1},
                            /* LEFT */ {-1, -2, 0, -1, 1, -2},
                            /* RIGHT */ {-1, 1, 0, 1, 1, 1},
                            /* DOWN */ {2, -1, 2, 0, 0, -1}
                    }
            },
            /* kind 12 */ {
                    {
                            /* current */ {0, 0, 0, -1, -1, -1, 1, 0, 1, 1},
                            /* canRotate */ {-1, 0, -1, 1, 1, -1, 2, 0, 2, 1},
                            /* LEFT */ {-1, -2, 0, -2, 1, -1},
                            /* RIGHT */ {-1, 0, 0, 1, 1, 2},
                            /* DOWN */ {1, -1, 2, 0, 2, 1}
                    },
                    {
                            /* current */ {0, 0, 0, -1, 1, -1, -1, 0, -1, 1},
                            /* canRotate */ {-1, -1, 0, -2, 0, 1, 1, -2, 1, 1},
                            /* LEFT */ {-1, -1, 0, -2, 1, -2},
                            /* RIGHT */ {-1, 2, 0, 1, 1, 0},
                            /* DOWN */ {2, -1, 1, 0, 0, 1}
                    },
                    {
                            /* current */ {0, 0, -1, -1, -1, 0, 0, 1, 1, 1},
                            /* canRotate */ {-2, -1, -2, 0, -1, 1, 1, -1, 1, 0},
                            /* LEFT */ {-1, -2, 0, -1, 1, 0},
                            /* RIGHT */ {-1, 1, 0, 2, 1, 2},
                            /* DOWN */ {0, -1, 1, 0, 2, 1}
                    },
                    {
                            /* current */ {0, 0, 0, 1, -1, 1, 1, -1, 1, 0},
                            /* canRotate */ {-1, -1, 0, -1, -1, 2, 0, 2, 1, 1},
                            /* LEFT */ {-1, 0, 0, -1, 1, -2},
                            /* RIGHT */ {-1, 2, 0, 2, 1, 1},
                            /* DOWN */ {2, -1, 2, 0, 1, 1}
                    }
            },
            /* kind 13 */ {
                    {
                            /* current */ {0, 0, 0, -1, -1, 0, 1, 0, 2, 0},
                            /* canRotate */ {-1, -1, -1, 1, 0, -2, 0, 1, 1, -2, 1, -1, 2, -1},
                            /* LEFT */ {-1, -1, 0, -2, 1, -1, 2, -1},
                            /* RIGHT */ {-1, 1, 0, 1, 1, 1, 2, 1},
                            /* DOWN */ {1, -1, 3, 0}
                    },
                    {
                            /* current */ {0, 0, -1, 0, 0, -2, 0, -1, 0, 1},
                            /* canRotate */ {-1, -2, -1, -1, -2, -1, -2, 0, -1, 1, 1, 0, 1, 1},
                            /* LEFT */ {-1, -1, 0, -3},
                            /* RIGHT */ {-1, 1, 0, 2},
                            /* DOWN */ {1, -2, 1, -1, 1, 0, 1, 1}
                    },
                    {
                            /* current */ {0, 0, -1, 0, -2, 0, 1, 0, 0, 1},
                            /* canRotate */ {0, -1, 1, -1, -2, 1, -1, 1, -1, 2, 0, 2, 1, 1},
                            /* LEFT */ {-2, -1, -1, -1, 0, -1, 1, -1},
                            /* RIGHT */ {-2, 1, -1, 1, 0, 2, 1, 1},
                            /* DOWN */ {2, 0, 1, 1}
                    },
                    {
                            /* current */ {0, 0, 0, -1, 0, 1, 0, 2, 1, 0},
                            /* canRotate */ {-1, -1, -1, 0, 1, -1, 1, 1, 1, 2, 2, 0, 2, 1},
                            /* LEFT */ {0, -2, 1, -1},
                            /* RIGHT */ {0, 3, 1, 1},
                            /* DOWN */ {1, -1, 2, 0, 1, 1, 1, 2}
                    }
            },
            /* kind 14 */ {
                    {
                            /* current */ {0, 0, 0, 1, -1, 0, 1, 0, 2, 0},
                            /* canRotate */ {-1, 1, 1, 1, 0, -2, 0, -1, 1, -2, 1, -1, 2, -1},
                            /* LEFT */ {-1, -1, 0, -1, 1, -1, 2, -1},
                            /* RIGHT */ {-1, 1, 0, 2, 1, 1, 2, 1},
                            /* DOWN */ {1, 1, 3, 0}
                    },
                    {
                            /* current */ {0, 0, 1, 0, 0, -2, 0, -1, 0, 1},
                            /* canRotate */ {-1, -2, -1, -1, -2, -1, -2, 0, -1, 0, 1, -1, 1, 1},
                            /* LEFT */ {1, -1, 0, -3},
                            /* RIGHT */ {1, 1, 0, 2},
                            /* DOWN */ {1, -2, 1, -1, 2, 0, 1, 1}
                    },
                    {
                            /* current */ {0, 0, -1, 0, -2, 0, 1, 0, 0, -1},
                            /* canRotate */ {0, 1, 1, -1, -2, 1, -1, 1, -1, 2, 0, 2, -1, -1},
                            /* LEFT */ {-2, -1, -1, -1, 0, -2, 1, -1},
                            /* RIGHT */ {-2, 1, -1, 1, 0, 1, 1, 1},
                            /* DOWN */ {2, 0, 1, -1}
                    },
                    {
                            /* current */ {0, 0, 0, -1, 0, 1, 0, 2, -1, 0},
                            /* canRotate */ {-1, -1, -1, 1, 1, 0, 1, 1, 1, 2, 2, 0, 2, 1},
                            /* LEFT */ {0, -2, -1, -1},
                            /* RIGHT */ {0, 3, -1, 1},
                            /* DOWN */ {1, -1, 1, 0, 1, 1, 1, 2}
                    }
            },
            /* kind 15 */ {
                    {
                            /* current */ {0, 0, -1, 0, 1, 0},
                            /* canRotate */ {-1, -1, -1, 1, 0, -1, 0, 1, 1, -1, 1, 1},
                            /* LEFT */ {-1, -1, 0, -1, 1, -1},
                            /* RIGHT */ {-1, 1, 0, 1, 1, 1},
                            /* DOWN */ {2, 0}
                    },
                    {
                            /* current */ {0, 0, 0, 1, 0, -1},
                            /* canRotate */ {-1, -1, -1, 0, -1, 1, 1, -1, 1, 0, 1, 1},
                            /* LEFT */ {0, -2},
                            /* RIGHT */ {0, 2},
                            /* DOWN */ {1, -1, 1, 0, 1, 1}
                    },
                    {
                            /* current */ {0, 0, -1, 0, 1, 0},
                            /* canRotate */ {-1, -1, -1, 1, 0, -1, 0, 1, 1, -1, 1, 1},
                            /* LEFT */ {-1, -1, 0, -1, 1, -1},
                            /* RIGHT */ {-1, 1, 0, 1, 1, 1},
                            /* DOWN */ {2, 0}
                    },
                    {
                            /* current */ {0, 0, 0, 1, 0, -1},
                            /* canRotate */ {-1, -1, -1, 0, -1, 1, 1, -1, 1, 0, 1, 1},
                            /* LEFT */ {0, -2},
                            /* RIGHT */ {0, 2},
                            /* DOWN */ {1, -1, 1, 0, 1, 1}
                    }
            }};

    /**
     * Number of columns; column indices run from 0 to width - 1, and canShift and canRotate reject
     * any offset outside that range.
     */
    private final int width;
    /**
     * Number of rows; row 0 is the top, since moving down adds 1 to row and shiftDown refills row
     * 0 with empties.
     */
    private final int height;
    /**
     * Indexed as cells[row][column]. canShift and canRotate treat 0 and 16 as free and every other
     * value as a block, while findFullRow counts every nonzero value, 16 included, as filled.
     */
    private final int[][] cells;

    /**
     * Creates an empty board of h rows by w columns.
     */
    Board(int w, int h) {
        this.width = w;
        this.height = h;
        this.cells = new int[height][width];

        for (int r = 0; r < this.height; ++r) {
            for (int c = 0; c < this.width; ++c) {
                this.cells[r][c] = 0;
            }
        }
    }

    /**
     * Rebuilds a board from the text toString produces: w * h integers separated by 'D', listed
     * row by row from the top-left. With fewer than w * h parts the parts lookup throws
     * ArrayIndexOutOfBoundsException, and a part that is not an integer makes parseInt throw
     * NumberFormatException; extra parts are ignored.
     */
    Board(int w, int h, String data) {
        this.width = w;
        this.height = h;
        String[] parts = data.split("D");
        int[][] newCells = new int[h][w];
        for (int r = 0; r < h; ++r) {
            for (int c = 0; c < w; ++c) {
                // Row-major position of the cell in the split list; with w = 10, row 2 column 3
                // reads part 23.
                int idx = r * w + c;
                newCells[r][c] = Integer.parseInt(parts[idx]);
            }
        }
        this.cells = newCells;
    }

    /**
     * Removes a piece's cells from the grid without changing its fields. Because erase is
     * overridden, passing a GhostPiece clears only its 16 cells and leaves real blocks under it
     * intact.
     */
    void erasePiece(Board.Piece piece) {
        piece.erase();
    }

    /**
     * Drops every row above cleared by one, overwriting row cleared itself, and leaves an empty
     * row at the top. Rows below cleared are untouched.
     */
    void shiftDown(int cleared) {
        // Runs from the bottom upward so each source row is copied before it is itself
        // overwritten; with cleared = 5 the copies go 4 to 5, 3 to 4, 2 to 3, 1 to 2 and 0 to 1.
        // With cleared = 0 nothing is copied and only row 0 is emptied.
        for (int r = cleared; r > 0; --r) {
            // arraycopy copies values into the existing row array, so each row keeps its own array
            // and a later write to one row never shows up in another.
            System.arraycopy(this.cells[r - 1], 0, this.cells[r], 0, this.width);
        }

        // Row 0 still holds its old contents after being copied into row 1, so it is cleared here.
        for (int c = 0; c < this.width; ++c) {
            this.cells[0][c] = 0;
        }

    }

    /**
     * Returns the lowest row between minRow and maxRow, both inclusive, whose every cell is
     * nonzero, or -1 when there is none. Both bounds must lie within 0 and height - 1, since rows
     * are indexed directly.
     */
    int findFullRow(int minRow, int maxRow) {
        // Scans from the bottom bound upward, so when several rows are full the one with the
        // largest index is returned first.
        for (int r = maxRow; r >= minRow; --r) {
            int c = 0;

            // The width test comes before the read, so reaching c == width means every cell
            // passed. With width 3, row {1, 2, 0} stops on the zero at c = 2 and moves on, while
            // row {1, 2, 3} reaches c = 3 and is returned. A board of width 0 returns maxRow at
            // once.
            do {
                if (c >= this.width) {
                    return r;
                }
            } while (this.cells[r][c++] != 0);
        }

        return -1;
    }

    /**
     * Returns the live grid, not a copy, so writes through the result change this board directly.
     */
    int[][] getCells() {
        return this.cells;
    }

    /**
     * Writes every cell row by row, each followed by 'D', then drops the final 'D', giving the
     * format the three-argument constructor parses. A 2 by 2 grid of {1, 0} and {0, 16} becomes
     * "1D0D0D16".
     */
    @Override
    public String toString() {
        String result = "";

        for (int r = 0; r < this.height; ++r) {
            for (int c = 0; c < this.width; ++c) {
                result = result + this.cells[r][c];
                result = result + "D";
            }
        }

        // Removes the separator after the last cell. A board with no cells would pass -1 here and
        // substring throws, so at least one cell is required.
        return result.substring(0, result.length() - 1);
    }

    /**
     * Preview of a piece that paints value 16 and treats 16 as free space, so its cells can sit on
     * the grid without blocking movement checks. It inherits move, rotate, place, minRow and
     * maxRow unchanged; only the checks and the drawing differ.
     */
    class GhostPiece extends Board.Piece {
        GhostPiece(Board.Piece parent) {
            // Starts at the parent's pivot with the parent's kind and rotation. The Piece
            // constructor calls place, which dispatches to this class's erase and paint. Because
            // the parent's cells hold its kind, a ghost created at the same spot paints nothing
            // until it is moved. These overrides run during super construction, so any field added
            // to this class would still be unset when they run.
            super(parent, parent.row, parent.col);
        }

        /**
         * Same rules as Piece.canShift, apart from one case for kind 11 moving down.
         */
        @Override
        boolean canShift(int direction) {
            int[] coordinates = SHAPES[this.kind][this.rotation][direction + 2];
            // kind 11 in rotations 1 and 3 skips the last cell of its down check
            if (direction == 2 && (this.kind == 11) && (rotation != 0) && (rotation != 2)) {
                // Clips into a new array rather than editing the shared SHAPES entry, so
                // Piece.canShift still sees the full list. The dropped pair is (0, 1) in rotation
                // 1 and (0, -1) in rotation 3, each an offset lying between two cells of that
                // rotation's shape.
                int[] coordinatesClipped = new int[coordinates.length - 2];
                System.arraycopy(coordinates, 0, coordinatesClipped, 0, coordinatesClipped.length);
                coordinates = coordinatesClipped;
            }

            for (int i = 0; i < coordinates.length; i += 2) {
                if (coordinates[i + 1] + this.col >= 0 && coordinates[i + 1] + this.col < width) {
                    if (coordinates[i] + this.row >= 0) {
                        if (coordinates[i] + this.row >= height) {
                            return false;
                        }

                        // A cell holding 16 does not block, so an old ghost cell is never an
                        // obstacle. Every other nonzero value blocks, including the parent piece's
                        // own kind.
                        if (cells[coordinates[i] + this.row][coordinates[i + 1] + this.col] != 0
                                && cells[coordinates[i] + this.row][coordinates[i + 1] + this.col] != 16) {
                            return false;
                        }
                    }
                } else {
                    return false;
                }
            }

            return true;
        }

        /**
         * Clears only cells that still hold 16. Where the real piece or a block has since been
         * painted over a ghost cell, that cell keeps its value, so removing the ghost cannot punch
         * holes in the board.
         */
        @Override
        protected void erase() {
            int[] coordinates = SHAPES[this.kind][this.rotation][0];

            for (int i = 0; i < coordinates.length; i += 2) {
                // Cells above the top or left of column 0 are skipped; the bound tests come before
                // the array read, so a negative index never reaches the grid.
                if (coordinates[i] + this.row >= 0
                        && coordinates[i + 1] + this.col >= 0
                        && cells[coordinates[i] + this.row][coordinates[i + 1] + this.col] == 16) {
                    cells[coordinates[i] + this.row][coordinates[i + 1] + this.col] = 0;
                }
            }

        }

        /**
         * Writes 16 only into cells that are empty or already ghost, so the preview never
         * overwrites the parent or any block. Where they overlap, the other value shows and the
         * ghost is simply absent from that cell.
         */
        @Override
        protected void paint(int rotation, int row, int column) {
            // Uses the rotation argument, not the field, because place calls paint before it
            // stores the new rotation.
            int[] coordinates = SHAPES[this.kind][rotation][0];

            for (int i = 0; i < coordinates.length; i += 2) {
                if (coordinates[i] + row >= 0
                        && coordinates[i + 1] + column >= 0
                        && (cells[coordinates[i] + row][coordinates[i + 1] + column] == 0
                        || cells[coordinates[i] + row][coordinates[i + 1] + column] == 16)) {
                    cells[coordinates[i] + row][coordinates[i + 1] + column] = 16;
                }
            }
        }
    }

    /**
     * A piece made of the SHAPES offsets for its kind and rotation, added to a pivot at (row,
     * col). The fields describe where the piece is currently drawn, and place keeps them in step
     * with the painted cells.
     */
    class Piece {
        /**
         * Index into SHAPES; only 1 to 15 have entries, as entry 0 is null.
         */
        final int kind;
        /**
         * rotate keeps this within 0 to 3 by wrapping with % 4; place stores whatever it is given.
         */
        int rotation;
        /**
         * Pivot row. Offsets may be negative, so some cells can sit above row 0 while this is
         * small.
         */
        int row;
        int col;

        /**
         * Sets the fields and paints the piece at once, with no collision check, so whatever
         * already occupies the target cells is overwritten with kind.
         */
        Piece(int kind, int rotation, int row, int column) {
            this.kind = kind;
            this.rotation = rotation;
            this.row = row;
            this.col = column;
            // The fields already equal the new position, so the erase inside place clears exactly
            // the cells that paint then fills.
            this.place(rotation, row, column);
        }

        /**
         * Copies kind and rotation from another piece but not its position; the new piece is
         * painted at (row, column) immediately.
         */
        Piece(Board.Piece piece, int row, int column) {
            this(piece.kind, piece.rotation, row, column);
        }

        /**
         * Reports whether move(direction) would land on free cells, using the same codes: 0 left,
         * 1 right, 2 down. Only the offsets the piece would newly cover are tested, since its own
         * cells are nonzero and would fail every check. For kind 15 in rotation 0, a vertical line
         * at (-1, 0), (0, 0) and (1, 0), the down list is just (2, 0): from row 4 it tests row 6
         * only.
         */
        boolean canShift(int direction) {
            int[] coordinates = SHAPES[this.kind][this.rotation][direction + 2];

            for (int i = 0; i < coordinates.length; i += 2) {
                // A column outside the board fails at once, whatever the row.
                if (coordinates[i + 1] + this.col >= 0 && coordinates[i + 1] + this.col < width) {
                    // Rows above the top are not checked, so a piece may move while partly above
                    // the board.
                    if (coordinates[i] + this.row >= 0) {
                        // Reaching the bottom fails; with height 20, a target at row 20 returns
                        // false.
                        if (coordinates[i] + this.row >= height) {
                            return false;
                        }

                        // Empty and ghost cells both count as free; any other value blocks.
                        if (cells[coordinates[i] + this.row][coordinates[i + 1] + this.col] != 0
                                && cells[coordinates[i] + this.row][coordinates[i + 1] + this.col] != 16) {
                            return false;
                        }
                    }
                } else {
                    return false;
                }
            }

            return true;
        }

        /**
         * Checks the rotation-clearance list at index 1, with the same rules as canShift. rotate()
         * does not call it itself, so callers must check first.
         */
        boolean canRotate() {
            // The list can be wider than the rotated shape: for kind 15 in rotation 0 it holds the
            // rotated cells (0, -1) and (0, 1) plus the four corner cells around the vertical
            // line.
            int[] coordinates = SHAPES[this.kind][this.rotation][1];

            for (int i = 0; i < coordinates.length; i += 2) {
                if (coordinates[i + 1] + this.col >= 0 && coordinates[i + 1] + this.col < width) {
                    if (coordinates[i] + this.row >= 0) {
                        if (coordinates[i] + this.row >= height) {
                            return false;
                        }

                        if (cells[coordinates[i] + this.row][coordinates[i + 1] + this.col] != 0
                                && cells[coordinates[i] + this.row][coordinates[i + 1] + this.col] != 16) {
                            return false;
                        }
                    }
                } else {
                    return false;
                }
            }

            return true;
        }

        /**
         * Zeroes every on-board cell the piece covers at its stored rotation and pivot, without
         * checking the current value. It relies on the fields still describing the painted
         * position, which is why place calls it before updating them.
         */
        protected void erase() {
            int[] coordinates = SHAPES[this.kind][this.rotation][0];

            for (int i = 0; i < coordinates.length; i += 2) {
                // Cells with a negative row or column are never painted, so they are skipped here
                // too.
                if (coordinates[i] + this.row >= 0 && coordinates[i + 1] + this.col >= 0) {
                    cells[coordinates[i] + this.row][coordinates[i + 1] + this.col] = 0;
                }
            }

        }

        /**
         * Topmost row the piece covers, the smallest row offset plus the pivot; kind 15 in
         * rotation 0 at row 5 gives 4. It can be negative while the piece sticks out above the
         * board.
         */
        int minRow() {
            int[] coordinates = SHAPES[this.kind][this.rotation][0];
            int result = coordinates[0] + this.row;

            // The first pair already seeds the result, so the loop starts at index 2.
            for (int i = 2; i < coordinates.length; i += 2) {
                if (coordinates[i] + this.row < result) {
                    result = coordinates[i] + this.row;
                }
            }

            return result;
        }

        /**
         * Shifts the piece by one cell without checking for room; canShift(direction) is the
         * matching check. Any direction other than 0, 1 or 2 leaves the piece where it is.
         */
        void move(int direction) {
            switch (direction) {
                case 0:
                    this.place(this.rotation, this.row, this.col - 1);
                    break;
                case 1:
                    this.place(this.rotation, this.row, this.col + 1);
                    break;
                case 2:
                    this.place(this.rotation, this.row + 1, this.col);
            }

        }

        /**
         * Writes kind into each on-board cell of the given rotation and pivot, overwriting any
         * prior value, so a real piece drawn across its ghost replaces those 16 cells.
         */
        protected void paint(int rotation, int row, int column) {
            int[] coordinates = SHAPES[this.kind][rotation][0];

            for (int i = 0; i < coordinates.length; i += 2) {
                if (coordinates[i] + row >= 0 && coordinates[i + 1] + column >= 0) {
                    cells[coordinates[i] + row][coordinates[i + 1] + column] = this.kind;
                }
            }

        }

        /**
         * Turns one step to the next rotation, wrapping 3 back to 0. canRotate reads the clearance
         * list of the current rotation, so it must be called before this step, not after.
         */
        void rotate() {
            this.place((this.rotation + 1) % 4, this.row, this.col);
        }

        /**
         * Returns a new array of kind, rotation, row and col, in that order; changing it does not
         * affect the piece.
         */
        int[] getState() {
            return new int[]{kind, rotation, row, col};
        }

        /**
         * The one path through which a piece's drawing and fields change: old cells are erased,
         * new ones painted, then the fields are updated.
         */
        void place(int rotation, int row, int column) {
            // erase reads the fields, so it must run while they still hold the old position.
            // Updating them first would clear the new cells instead and leave the old drawing on
            // the board.
            this.erase();
            this.paint(rotation, row, column);
            this.rotation = rotation;
            this.row = row;
            this.col = column;
        }

        /**
         * Bottom row the piece covers, the largest row offset plus the pivot; kind 15 in rotation
         * 0 at row 5 gives 6.
         */
        int maxRow() {
            int[] coordinates = SHAPES[this.kind][this.rotation][0];
            int result = coordinates[0] + this.row;

            for (int i = 2; i < coordinates.length; i += 2) {
                if (coordinates[i] + this.row > result) {
                    result = coordinates[i] + this.row;
                }
            }

            return result;
        }
    }
}
