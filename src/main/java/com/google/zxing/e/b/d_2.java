/*
 * Scores a grid of byte cells with four independent penalty rules: runs of one color, 2x2
 * same-color blocks, a dark-light-dark-dark-dark-light-dark pattern next to a clear area, and
 * imbalance of dark cells. It also decides whether a numbered mask pattern applies at a given (x,
 * y). Each scoring method reads the cell array, width and height from the matrix through its c(),
 * b() and a() accessors, treats 1 as a dark cell and writes nothing, so the rules can run in any
 * order. The run rule goes through one private worker called once per direction. The pattern rule
 * calls two clipping helpers to test the clear area in rows and in columns.
 */
package com.google.zxing.e.b;

final class d_2 {

    // Sum of the run penalties over all rows and all columns.
    static int a(b_2 matrix) {
        // Passing true scans each row left to right and false scans each column top to bottom; the
        // totals are independent, so a block of same-colored cells can be penalized once in each
        // direction.
        return a(matrix, true) + a(matrix, false);
    }

    // Penalty for every 2x2 block of cells with the same color.
    static int b(b_2 matrix) {
        byte[][] array = matrix.c();
        int width = matrix.b();
        int height = matrix.a();
        int penalty = 0;
        // Both loops stop one short of the edge so the right and lower neighbors stay in bounds; a
        // 3x3 grid checks 4 block positions, and overlapping blocks count separately, so a uniform
        // 3x3 grid scores 4 * 3 = 12.
        for (int y = 0; y < height - 1; y++) {
            for (int x = 0; x < width - 1; x++) {
                if (array[y][x] == array[y][x + 1] &&
                        array[y][x] == array[y + 1][x] &&
                        array[y][x] == array[y + 1][x + 1]) {
                    penalty++;
                }
            }
        }
        return 3 * penalty;
    }

    // Penalty for 1:1:3:1:1 patterns with a clear area on one side, in rows and columns.
    static int c(b_2 matrix) {
        byte[][] array = matrix.c();
        int width = matrix.b();
        int height = matrix.a();
        int penalty = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                byte[] r = array[y];
                // The x + 6 < width test is evaluated first, so the seven reads never overrun. The
                // clear area may be the four cells before the pattern (x-4..x-1) or the four after
                // it (x+7..x+10). The helper clips these ranges to the row, so at x = 0 the left
                // range is empty and counts as clear.
                if (x + 6 < width && r[x] == 1 && r[x + 1] == 0 && r[x + 2] == 1 && r[x + 3] == 1
                        && r[x + 4] == 1 && r[x + 5] == 0 && r[x + 6] == 1
                        && (a(r, x - 4, x) || a(r, x + 7, x + 11))) {
                    penalty++;
                }
                // The same test turned 90 degrees: it reads down column x from row y, with y + 6 <
                // height guarding the reads and the column helper checking rows y-4..y-1 or
                // y+7..y+10.
                if (y + 6 < height && array[y][x] == 1 && array[y + 1][x] == 0 && array[y + 2][x] == 1
                        && array[y + 3][x] == 1 && array[y + 4][x] == 1 && array[y + 5][x] == 0 && array[y + 6][x] == 1
                        && (a(array, x, y - 4, y) || a(array, x, y + 7, y + 11))) {
                    penalty++;
                }
            }
        }
        // Each match adds 40, once per direction; clear space on both sides still counts once
        // because the two sides are joined by ||.
        return penalty * 40;
    }

    /**
     * Returns true when no cell in row[from, to) equals 1. The bounds are clipped to [0,
     * row.length] first, so callers may pass ranges that hang off either end, and a range that
     * clips to nothing returns true.
     */
    private static boolean a(byte[] row, int from, int to) {
        from = Math.max(from, 0);
        to = Math.min(to, row.length);
        for (int i = from; i < to; i++) {
            if (row[i] == 1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Column counterpart of the row helper: it checks array[i][column] for i in [from, to) after
     * clipping to [0, array.length], so only the row range is clipped and column must already be
     * in bounds.
     */
    private static boolean a(byte[][] array, int column, int from, int to) {
        from = Math.max(from, 0);
        to = Math.min(to, array.length);
        for (int i = from; i < to; i++) {
            if (array[i][column] == 1) {
                return false;
            }
        }
        return true;
    }

    // Penalty for the deviation of the dark cell share from one half.
    static int  d(b_2 matrix) {
        byte[][] array = matrix.c();
        int width = matrix.b();
        int height = matrix.a();
        int numDarkCells = 0;
        for (int y = 0; y < height; y++) {
            byte[] r = array[y];
            for (int x = 0; x < width; x++) {
                if (r[x] == 1) {
                    numDarkCells += 1;
                }
            }
        }
        // With zero cells the division below throws ArithmeticException.
        int numTotalCells = matrix.a() * matrix.b();
        // Doubling the dark count lets it be compared with the total directly, which tests the
        // dark share against one half without fractions.
        int darkRatio = numDarkCells << 1;
        // Integer division truncates to whole 5% steps: in a 100-cell grid with 62 dark cells,
        // |124 - 100| * 10 / 100 = 2, so the penalty is 20; with 54 dark cells, 80 / 100 = 0 and
        // there is no penalty.
        int fivePercentVariances = Math.abs(darkRatio - numTotalCells) * 10 / numTotalCells;
        return fivePercentVariances * 10;
    }

    /**
     * Returns true when the pattern's formula gives 0 at (x, y). Only patterns 0 to 7 are
     * accepted; any other value throws IllegalArgumentException.
     */
    static boolean a(int maskPattern, int x, int y) {
        int intermediate;
        int temp;
        switch (maskPattern) {
            case 0:
                intermediate = (y + x) & 0x1;
                break;
            case 1:
                intermediate = y & 0x1;
                break;
            case 2:
                intermediate = x % 3;
                break;
            case 3:
                intermediate = (y + x) % 3;
                break;
            case 4:
                temp = y / 2;
                // + binds tighter than &, so this is (y / 2 + x / 3) & 1; for y = 3 and x = 4 that
                // is (1 + 1) & 1 = 0, so the mask applies.
                intermediate = temp + (x / 3) & 0x1;
                break;
            case 5:
                temp = y * x;
                // Unlike case 6, the sum is not reduced to one bit, so it is zero only when the
                // product is even and a multiple of 3: y = 2, x = 3 gives 0 + 0 = 0, while y = 2,
                // x = 1 gives 0 + 2 = 2.
                intermediate = (temp & 0x1) + (temp % 3);
                break;
            case 6:
                temp = y * x;
                // Read as ((temp & 1) + temp % 3) & 1: temp = 2 gives (0 + 2) & 1 = 0 and applies,
                // while temp = 3 gives (1 + 0) & 1 = 1 and does not.
                intermediate = (temp & 0x1) + (temp % 3) & 0x1;
                break;
            case 7:
                temp = y * x;
                intermediate = ((temp % 3) + ((y + x) & 0x1)) & 0x1;
                break;
            default:
                throw new IllegalArgumentException("Invalid mask pattern: " + maskPattern);
        }
        return intermediate == 0;
    }

    // Penalty for runs of five or more cells of the same color.
    private static int a(b_2 matrix, boolean isHorizontal) {
        // numPairs is the number of lines scanned and bits the length of each line: rows and width
        // when horizontal, columns and height otherwise. The array is still indexed [row][column]
        // below.
        int numPairs =  isHorizontal ? matrix.a() : matrix.b();
        int bits = isHorizontal ? matrix.b() : matrix.a();
        byte[][] array = matrix.c();
        int penalty = 0;
        for (int i = 0; i < numPairs; i++) {
            // Starting at -1 makes the first 0 or 1 cell of each line open a new run with count 1.
            byte prevBit = -1;
            int numSameBitCells = 0;
            for (int j = 0; j < bits; j++) {
                byte bit = isHorizontal ? array[i][j] : array[j][i];
                if (bit == prevBit) {
                    numSameBitCells += 1;
                } else {
                    if (numSameBitCells >= 5) {
                        // A run of n >= 5 cells scores 3 + (n - 5), so 5 cells give 3 and 7 cells
                        // give 5. It is scored when the color changes, which closes the run that
                        // just ended.
                        penalty += 3 + (numSameBitCells - 5);
                    }
                    // Move prior cells to next run.
                    numSameBitCells = 1;
                    prevBit = bit;
                }
            }
            // The last run of a line ends at the edge without a color change, so it is scored
            // here; a run touching the edge would otherwise never be counted.
            if (numSameBitCells >= 5) {
                penalty += 3 + (numSameBitCells - 5);
            }
        }
        return penalty;
    }
}
