/*
 * A value object recording one grid edit: a single cell set to an int value, a single cell cleared
 * along with its previous string contents, or either of those applied across several cells through
 * lists. Only the isClear and isMultipleCells flags tell which constructor ran, so callers must
 * check them first; the fields a kind does not use stay at their defaults of 0 or null.
 */
package com.quarenex.sudokukiller;

import java.util.ArrayList;

class Move {
    static final int SMALL_MODE_CHANGE = -1;

    private int row, col, val;
    private String values;
    private boolean isClear, isMultipleCells;
    /**
     * The three lists are stored by reference as passed in, so later changes the caller makes to
     * them show through the getters.
     */
    private ArrayList<int[]> multipleCellsPosition;
    private ArrayList<String> multipleCellsStringValues;
    private ArrayList<Boolean> multipleCellsIsSmallMode;

    Move(int row, int col, int val) {
        this.row = row;
        this.col = col;
        this.val = val;
    }

    Move(int row, int col, String values) {
        this.row = row;
        this.col = col;
        this.values = values;
        this.isClear = true;
    }

    Move(ArrayList<int[]> multipleCellsPosition, int val, ArrayList<Boolean> multipleCellsIsSmallMode) {
        this.isMultipleCells = true;
        this.multipleCellsPosition = multipleCellsPosition;
        this.multipleCellsIsSmallMode = multipleCellsIsSmallMode;
        this.val = val;
    }

    Move(ArrayList<int[]> multipleCellsPosition, ArrayList<String> multipleCellsStringValues,
                    ArrayList<Boolean> multipleCellsIsSmallMode) {
        this.isMultipleCells = true;
        this.isClear = true;
        this.multipleCellsPosition = multipleCellsPosition;
        this.multipleCellsStringValues = multipleCellsStringValues;
        this.multipleCellsIsSmallMode = multipleCellsIsSmallMode;
    }

    int getCol() {
        return col;
    }

    int getRow() {
        return row;
    }

    int getVal() {
        return val;
    }

    boolean isClear() {
        return isClear;
    }

    String getValues() {
        return values;
    }

    boolean isMultipleCells() {
        return isMultipleCells;
    }

    ArrayList<int[]> getMultipleCellsPosition() {
        return multipleCellsPosition;
    }

    ArrayList<String> getMultipleCellsStringValues() {
        return multipleCellsStringValues;
    }

    ArrayList<Boolean> getMultipleCellsIsSmallMode() {
        return multipleCellsIsSmallMode;
    }
}
