/*
 * Holds the state of one play session built from a Puzzle: the solution grid, the player's Cell
 * grid, the cage layout with one Combinations per cage, and the timer, hint count and completion
 * flags. init parses the puzzle strings into these arrays. Edits go through setValue,
 * setValueGroup, setSmallMode, clearValues and clearGroupValues, and each of these appends a Move
 * to a list that undo pops from the end. hint, checkErrors and isDone compare the player's cells
 * against the solution grid.
 */
package com.quarenex.sudokukiller;

import java.util.ArrayList;
import java.util.Collections;

public class Game {

    /**
     * Parsed value of each cage, indexed by zero-based cage number; its length sets how many cages
     * the other cage arrays hold.
     */
    private int[] cagesValues;
    /**
     * cagesIndexMap[x][y] is the zero-based cage number of cell (x, y).
     */
    private int[][] cagesIndexMap;
    /**
     * For each cage, the flat indices (row * size + col) of its cells, in row-major order.
     */
    private ArrayList<Integer>[] cagesPaths;
    private int size;
    private int squareRowSize;
    private int squareColSize;
    private Cell[][] gameGrid;
    /**
     * Solution digits; isGameCell treats a 0 here as a cell outside play.
     */
    private int[][] doneGrid;
    /**
     * -1 until setTime is called.
     */
    private int time;
    private int hintNum;
    /**
     * Applied both at construction and on reset.
     */
    private final int DEFAULT_HINT_NUM = 3;
    private boolean done;
    private boolean isStarted;
    private boolean markedAttempted, markedDone;
    /**
     * Undo stack: the last element is the most recent edit.
     */
    private ArrayList<Move> moves;
    private Puzzle puzzle;
    private Combinations[] combinations;
    Game(Puzzle puzzle) {
        this.puzzle = puzzle;
        this.time = -1;
        this.hintNum = DEFAULT_HINT_NUM;
        init();
    }

    /**
     * Parses the puzzle strings. The solution string is read one character per cell, so each digit
     * must be a single character. The paths string holds size * size comma-separated one-based
     * cage numbers: for size 9, cell (1, 2) reads paths[11], and "3" there puts it in cage 2. Each
     * Combinations gets one addCell per cell before its init runs, so init sees the cage's final
     * cell count.
     */
    private void init() {
        this.done = false;
        moves = new ArrayList<>();
        this.size = puzzle.getSize();
        squareRowSize = puzzle.getSquareRowSize();
        squareColSize = puzzle.getSquareColSize();
        doneGrid = new int[size][size];
        gameGrid = new Cell[size][size];
        String doneS = puzzle.getPuzzleStringDone();
        String[] paths = puzzle.getCagesPathString().split(",");
        String[] valuesS = puzzle.getCagesValues().split(",");
        cagesPaths = new ArrayList[valuesS.length];
        cagesValues = new int[valuesS.length];
        combinations = new Combinations[valuesS.length];
        cagesIndexMap = new int[size][size];
        for(int i = 0; i < valuesS.length; i++) {
            cagesValues[i] = Integer.parseInt(valuesS[i]);
            cagesPaths[i] = new ArrayList<>();
            combinations[i] = new Combinations(cagesValues[i], size);
        }
        for(int i = 0; i < size; i++) {
            for(int j = 0; j < size; j++) {
                doneGrid[i][j] = Integer.parseInt(String.valueOf(doneS.charAt(i * size + j)));
                gameGrid[i][j] = new Cell();
                int cg = Integer.parseInt(paths[i * size + j]) - 1;
                cagesPaths[cg].add(i * size + j);
                combinations[cg].addCell();
                cagesIndexMap[i][j] = cg;
            }
        }
        // Runs only after every cell has been counted into its cage.
        for(int i = 0; i < valuesS.length; i++) {
            combinations[i].init();
        }
    }

    public Puzzle getPuzzle() {
        return puzzle;
    }

    int getSquareRowSize() {
        return squareRowSize;
    }

    int getSquareColSize() {
        return squareColSize;
    }

    int[] getCagesValues() {
        return cagesValues;
    }

    ArrayList<Integer>[] getCagesPaths() {
        return cagesPaths;
    }

    int getTime() {
        return time;
    }

    int getHintNum() {
        return hintNum;
    }

    /**
     * Returns null when either coordinate is -1; other values are used as indices without a range
     * check.
     */
    Combinations getCageCombinations(int x, int y) {
        if(x == -1 || y == -1) {
            return null;
        }
        return combinations[cagesIndexMap[x][y]];
    }

    public int[][] getCagesIndexMap() {
        return cagesIndexMap;
    }

    void setTime(int time) {
        this.time = time;
    }

    void addHint() {
        hintNum++;
    }

    void reduceHint() {
        hintNum--;
    }

    void setStarted() {
        isStarted = true;
    }

    boolean isStarted() {
        return isStarted;
    }

    /**
     * The bounds check runs first, so out-of-range coordinates return false instead of reading
     * outside doneGrid.
     */
    boolean isGameCell(int x, int y) {
        return x >= 0 && x < size && y >= 0 && y < size && doneGrid[x][y] != 0;
    }

    boolean isRegularMode(int x, int y) {
        return !gameGrid[x][y].isSmallMode();
    }

    boolean isMarkedAttempted() {
        return markedAttempted;
    }

    boolean isMarkedDone() {
        return markedDone;
    }

    void setMarkedAttempted() {
        markedAttempted = true;
    }

    void setMarkedDone() {
        markedDone = true;
    }

    /**
     * Saves the cell's value string before clearing it, so undo's single-cell clear branch can
     * restore it.
     */
    void clearValues(int x, int y) {
        moves.add(new Move(x, y, gameGrid[x][y].getValueString()));
        gameGrid[x][y].clear();
    }

    /**
     * Only cells with a non-null value string are recorded and cleared. The three lists share one
     * index per cell. One Move is added even when no cell qualified, and undoing it restores
     * nothing.
     */
    void clearGroupValues(ArrayList<int[]> cells) {
        ArrayList<int[]> multipleCellPosition = new ArrayList<>();
        ArrayList<String> multipleCellStringValues = new ArrayList<>();
        ArrayList<Boolean> multipleCellIsSmallMode = new ArrayList<>();
        for (int[] cell : cells) {
            String values = gameGrid[cell[0]][cell[1]].getValueString();
            if(values != null) {
                multipleCellPosition.add(cell);
                multipleCellStringValues.add(values);
                multipleCellIsSmallMode.add(gameGrid[cell[0]][cell[1]].isSmallMode());
                gameGrid[cell[0]][cell[1]].clear();
            }
        }
        moves.add(new Move(multipleCellPosition, multipleCellStringValues, multipleCellIsSmallMode));
    }

    /**
     * Undo passes isFromUndo as true so that replaying a move does not push a new one.
     */
    void setValue(int x, int y, int value, boolean isFromUndo) {
        if(!isStarted) isStarted = true;
        if(!isFromUndo) moves.add(new Move(x, y, value));
        gameGrid[x][y].setValue(value);
    }

    /**
     * Restores a saved value string, switching the cell to notes first when it was in notes when
     * saved.
     */
    private void setValue(int x, int y, String valueString, boolean isSmallMode) {
        if(isSmallMode) gameGrid[x][y].setSmallMode();
        gameGrid[x][y].setValue(valueString);
    }

    /**
     * Turns notes on only when it was on when recorded and is off now; it never turns notes off.
     */
    private void setValueWithSmallModeState(int x, int y, int value, boolean isSmallMode) {
        gameGrid[x][y].setValue(value);
        if(!gameGrid[x][y].isSmallMode() && isSmallMode)
            gameGrid[x][y].setSmallMode();
    }

    /**
     * Toggles a note value across a group. If every cell already has the value, it is removed from
     * all of them; otherwise it is added only to the cells lacking it. For cells A, B and C with 5
     * in A and B only, just C gains 5 and the Move records only C.
     */
    void setValueGroup(ArrayList<int[]> cells, int value) {
        ArrayList<int[]> multipleCellPosition = new ArrayList<>();
        boolean isAlreadyExists = true;
        for (int[] cell : cells) {
            int x = cell[0];
            int y = cell[1];
            if(!gameGrid[x][y].isValueExists(value)) {
                multipleCellPosition.add(new int[]{x, y});
                isAlreadyExists = false;
            }
        }
        ArrayList<Boolean> multipleCellIsSmallMode = new ArrayList<>();
        // One counter per digit 1 to 9, at index digit - 1.
        int[] valuesCount = new int[9];
        for (int[] cell : cells) {
            int x = cell[0];
            int y = cell[1];
            boolean isLacking = !gameGrid[x][y].isValueExists(value);
            if(isAlreadyExists || isLacking)
                multipleCellIsSmallMode.add(gameGrid[x][y].isSmallMode());
            if(isAlreadyExists) {
                gameGrid[x][y].removeValueGroup(value);
                String s = gameGrid[x][y].getValueString();
                // Only cells left with exactly one digit are counted, so this loop runs once.
                if(s != null && s.length() == 1) {
                    for(int i = 0; i < s.length(); i++) {
                        valuesCount[Integer.parseInt(String.valueOf(s.charAt(i))) - 1]++;
                    }
                }
            } else if(isLacking) {
                gameGrid[x][y].setValueGroup(value);
            }
        }
        // A cell left with one digit that no other cell in the group was left with is switched to
        // notes. After removing 5, if A and B are both left with "3", the count for 3 is 2 and
        // neither changes; if only A is left with "3", A switches.
        if(isAlreadyExists) {
            for (int[] cell : cells) {
                int x = cell[0];
                int y = cell[1];
                String s = gameGrid[x][y].getValueString();
                if(s != null && s.length() == 1 &&
                   valuesCount[Integer.parseInt(String.valueOf(s.charAt(0))) - 1] == 1) {
                    gameGrid[x][y].setSmallMode();
                }
            }
        }
        // The mode list matches this cell list: when removing, every cell added a mode; when
        // adding, only the lacking cells did.
        moves.add(new Move(isAlreadyExists ? cells :
                new ArrayList<>(multipleCellPosition), value, multipleCellIsSmallMode));
    }

    void setSmallMode(int x, int y, boolean isFromUndo) {
        gameGrid[x][y].setSmallMode();
        // SMALL_MODE_CHANGE marks a small-mode toggle rather than a digit, and undo checks for it.
        if(!isFromUndo) moves.add(new Move(x, y, Move.SMALL_MODE_CHANGE));
    }

    String getValueString(int x, int y) {
        return gameGrid[x][y].getValueString();
    }

    /**
     * Time, the started flag and the marked flags are left as they were.
     */
    void reset() {
        this.done = false;
        moves = new ArrayList<>();
        hintNum = DEFAULT_HINT_NUM;
        for(Combinations c: combinations) {
            c.clear();
        }
        for(int i = 0; i < size; i++) {
            for(int j = 0; j < size; j++) {
                gameGrid[i][j].clear();
            }
        }
    }

    /**
     * Pops the latest move and reverses it according to its kind: a multi-cell clear, a multi-cell
     * note toggle, a single-cell clear, a notes toggle, or a digit. Calls made here pass
     * isFromUndo as true or use private setters, so no new moves are recorded.
     */
    void undo() {
        if(moves.size() > 0) {
            Move m = moves.remove(moves.size() - 1); // last
            if(m.isMultipleCells()) {
                if(m.isClear()) {
                    ArrayList<int[]> cells = m.getMultipleCellsPosition();
                    ArrayList<String> values = m.getMultipleCellsStringValues();
                    ArrayList<Boolean> smallModes = m.getMultipleCellsIsSmallMode();
                    for (int i = 0; i < cells.size(); i++) {
                        int[] c = cells.get(i);
                        setValue(c[0], c[1], values.get(i), smallModes.get(i));
                    }
                } else {
                    // Replays the toggled value on each recorded cell with its recorded notes
                    // state.
                    ArrayList<int[]> cells = m.getMultipleCellsPosition();
                    ArrayList<Boolean> smallModes = m.getMultipleCellsIsSmallMode();
                    int value = m.getVal();
                    for (int i = 0; i < cells.size(); i++) {
                        int[] c = cells.get(i);
                        setValueWithSmallModeState(c[0], c[1], value, smallModes.get(i));
                    }
                }
            } else if(m.isClear()) {
                String values = m.getValues();
                // The saved string is restored one digit at a time. A single cell is only cleared
                // while it shows notes (the eraser and a hint), so it shows them again.
                for (int i = 0; i < values.length(); i++) {
                    gameGrid[m.getRow()][m.getCol()].setValue(Integer.parseInt(String.valueOf(values.charAt(i))));
                }
                if(!gameGrid[m.getRow()][m.getCol()].isSmallMode())
                    gameGrid[m.getRow()][m.getCol()].setSmallMode();
            } else {
                if(m.getVal() == Move.SMALL_MODE_CHANGE) {
                    setSmallMode(m.getRow(), m.getCol(), true);
                } else {
                    setValue(m.getRow(), m.getCol(), m.getVal(), true);
                }
            }
        }
    }

    /**
     * The hint count drops before the search, even when no cell qualifies. All three passes use
     * the same shuffled order: first an empty cell not in notes, then any cell in notes (cleared,
     * then filled), then a digit that differs from the solution. Returns the flat index x * size +
     * y, or 0 when nothing qualifies, which is also the index of cell (0, 0).
     */
    int hint() {
        hintNum--;
        ArrayList<Integer> indexes = new ArrayList<>();
        for(int i = 0; i < size * size; i++) indexes.add(i);
        // Shuffling makes the hinted cell random among those that qualify.
        Collections.shuffle(indexes);
        for (int idx: indexes) {
            int x = idx / size;
            int y = idx % size;
            if(gameGrid[x][y].isUnset() && !gameGrid[x][y].isSmallMode())  {
                setValue(x, y, doneGrid[x][y], false);
                return x * size + y;
            }
        }
        for (int idx: indexes) {
            int x = idx / size;
            int y = idx % size;
            if(gameGrid[x][y].isSmallMode())  {
                // Clearing first records the notes, so undo can bring them back.
                clearValues(x, y);
                setValue(x, y, doneGrid[x][y], false);
                return x * size + y;
            }
        }
        for (int idx: indexes) {
            int x = idx / size;
            int y = idx % size;
            Cell c = gameGrid[x][y];
            if(!c.isUnset() && !c.isSmallMode() && c.getValue() != doneGrid[x][y]) {
                // Pushes two moves, the current wrong digit and then the solution digit.
                setValue(x, y, c.getValue(), false);
                setValue(x, y, doneGrid[x][y], false);
                return x * size + y;
            }
        }
        return 0;
    }

    /**
     * Returns flat indices of digit cells that differ from the solution; empty cells and cells in
     * notes are skipped.
     */
    ArrayList<Integer> checkErrors() {
        ArrayList<Integer> indexes = new ArrayList<>();
        for(int i = 0; i < size; i++) {
            for(int j = 0; j < size; j++) {
                Cell c = gameGrid[i][j];
                if(!c.isSmallMode() && !c.isUnset() &&
                   gameGrid[i][j].getValue() != doneGrid[i][j]) {
                    indexes.add(i * size + j);
                }
            }
        }
        return indexes;
    }

    boolean isNoMoves() {
        return moves.size() == 0;
    }

    boolean isDone() {
        // After setDone this stays true without checking the grid. Otherwise every cell must
        // match, including cells whose solution is 0, and no cell may show notes.
        if(done) return true;
        for(int i = 0; i < size; i++) {
            for(int j = 0; j < size; j++) {
                if(gameGrid[i][j].isSmallMode() || gameGrid[i][j].getValue() != doneGrid[i][j])
                    return false;
            }
        }
        return true;
    }

    void setDone() {
        this.done = true;
    }

    /**
     * True until setDone is called.
     */
    boolean isFirstDone() {
        return !done;
    }

    String getId() {
        return puzzle.getId();
    }

    int getSize() {
        return this.size;
    }
}
