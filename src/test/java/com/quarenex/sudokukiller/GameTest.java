/*
 * Unit tests for Game and Puzzle that build a fresh Game from TestData.PUZZLE before each test and
 * drive it only through its public calls. They cover digit and note toggling, group entry, undo,
 * hints, error listing, completion, reset, puzzle-string parsing, bounds and cage combinations.
 * Expected digits come from TestData.SOLUTION through the solution helper, so assertions compare
 * the grid against the known answer.
 */
package com.quarenex.sudokukiller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

public class GameTest {

    /**
     * Replaced before every test by setUp, so no move, hint or undo history carries over between
     * tests.
     */
    private Game game;

    @Before
    public void setUp() {
        game = new Game(new Puzzle(TestData.PUZZLE));
    }

    /**
     * Reads the solution string in row-major order. For example, row 2 column 3 is index 2*9+3 =
     * 21, and subtracting '0' turns the character into its digit.
     */
    private static int solution(int x, int y) {
        return TestData.SOLUTION.charAt(x * 9 + y) - '0';
    }

    /**
     * Each cell is empty at this point, so each setValue enters one regular digit and the grid
     * ends fully solved.
     */
    private void fillSolution() {
        for (int i = 0; i < 9; i++)
            for (int j = 0; j < 9; j++)
                game.setValue(i, j, solution(i, j), false);
    }

    /**
     * Arguments are read as row, column pairs, so cells(0,0,0,1) gives [0,0] and [0,1]. An odd
     * count makes rc[i + 1] run past the array end.
     */
    private static ArrayList<int[]> cells(int... rc) {
        ArrayList<int[]> list = new ArrayList<>();
        for (int i = 0; i < rc.length; i += 2)
            list.add(new int[]{rc[i], rc[i + 1]});
        return list;
    }

    @Test
    public void setValueTogglesDigitsAndNotes() {
        // A digit entered in an empty cell is a regular digit, not a note.
        game.setValue(0, 0, 8, false);
        assertEquals("8", game.getValueString(0, 0));
        assertTrue(game.isRegularMode(0, 0));

        // A second, different digit turns the cell into notes holding both digits.
        game.setValue(0, 0, 3, false);
        assertFalse(game.isRegularMode(0, 0));
        assertEquals("83", game.getValueString(0, 0));

        // Removing a note down to one digit turns the cell back into that regular digit.
        game.setValue(0, 0, 8, false);
        assertTrue(game.isRegularMode(0, 0));
        assertEquals("3", game.getValueString(0, 0));

        // The same digit again clears the cell.
        game.setValue(0, 0, 3, false);
        assertNull(game.getValueString(0, 0));
    }

    @Test
    public void setValueGroupAddsToCellsLackingItAndRemovesWhenAllHaveIt() {
        ArrayList<int[]> group = cells(0, 0, 0, 1, 0, 2);
        game.setValue(0, 0, 4, false);
        game.setValue(0, 2, 6, false);
        // Cell (0,1) lacks 6, so the digit is added: (0,0) becomes notes "46", the empty (0,1)
        // gets 6 as a note, and (0,2), which already holds 6, is left alone.
        game.setValueGroup(group, 6);
        assertEquals("46", game.getValueString(0, 0));
        assertEquals("6", game.getValueString(0, 1));
        assertFalse(game.isRegularMode(0, 1));
        // A cell that already holds the digit keeps it, and undo gives back the earlier grid.
        assertTrue(game.isRegularMode(0, 2));
        // A single undo reverts the whole group entry as one move.
        game.undo();
        assertEquals("4", game.getValueString(0, 0));
        assertTrue(game.isRegularMode(0, 0));
        assertNull(game.getValueString(0, 1));
        assertEquals("6", game.getValueString(0, 2));
        assertTrue(game.isRegularMode(0, 2));

        game.setValueGroup(group, 6);
        // After the first call all three cells hold 6, so the second call removes it. This leaves
        // (0,0) as its regular 4 and clears both (0,1) and (0,2).
        game.setValueGroup(group, 6);
        assertEquals("4", game.getValueString(0, 0));
        assertTrue(game.isRegularMode(0, 0));
        assertNull(game.getValueString(0, 1));
        assertNull(game.getValueString(0, 2));
        assertTrue(game.isRegularMode(0, 2));
    }

    @Test
    public void setValueGroupRemovalKeepsSharedSingleDigitsAsNotesAndUndoes() {
        ArrayList<int[]> group = cells(0, 0, 0, 1, 0, 2, 0, 3);
        // Sets up notes "35", "45" and "45" in the first three cells, and a regular 5 in (0,3).
        game.setValueGroup(cells(0, 0, 0, 1, 0, 2), 5);
        game.setValue(0, 0, 3, false);
        game.setValue(0, 1, 4, false);
        game.setValue(0, 2, 4, false);
        game.setValue(0, 3, 5, false);

        // Every cell holds 5, so the digit is removed. (0,0) keeps only 3, found in no other group
        // cell, so it turns regular. The 4 left in (0,1) and in (0,2) appears in two cells, so
        // both stay notes.
        game.setValueGroup(group, 5);
        // A digit left alone in one cell becomes regular; one left in two cells stays a note.
        assertTrue(game.isRegularMode(0, 0));
        assertEquals("3", game.getValueString(0, 0));
        assertFalse(game.isRegularMode(0, 1));
        assertEquals("4", game.getValueString(0, 1));
        assertFalse(game.isRegularMode(0, 2));
        // A regular digit is simply cleared.
        assertNull(game.getValueString(0, 3));

        game.undo();
        assertEquals("35", game.getValueString(0, 0));
        assertFalse(game.isRegularMode(0, 0));
        assertEquals("45", game.getValueString(0, 1));
        assertEquals("5", game.getValueString(0, 3));
        assertTrue(game.isRegularMode(0, 3));
    }

    @Test
    public void undoRevertsEachKindOfMove() {
        // Undo with an empty history must return without error.
        game.undo(); // nothing to undo
        game.setValue(0, 0, 8, false);
        game.setValue(0, 0, 3, false);
        game.undo();
        assertEquals("8", game.getValueString(0, 0));
        assertTrue(game.isRegularMode(0, 0));

        // Passing false switches the regular 8 into note mode, and this is recorded as an undoable
        // move.
        game.setSmallMode(0, 0, false);
        assertFalse(game.isRegularMode(0, 0));
        game.undo();
        assertTrue(game.isRegularMode(0, 0));
        assertEquals("8", game.getValueString(0, 0));

        game.setValue(0, 0, 3, false);
        game.clearValues(0, 0);
        assertNull(game.getValueString(0, 0));
        game.undo();
        assertEquals("83", game.getValueString(0, 0));
        assertFalse(game.isRegularMode(0, 0));

        game.setValue(0, 1, 9, false);
        // The group includes the empty (0,2), and one undo restores both cleared cells with their
        // note modes.
        game.clearGroupValues(cells(0, 0, 0, 1, 0, 2));
        assertNull(game.getValueString(0, 0));
        assertNull(game.getValueString(0, 1));
        game.undo();
        assertEquals("83", game.getValueString(0, 0));
        assertFalse(game.isRegularMode(0, 0));
        assertEquals("9", game.getValueString(0, 1));
        assertTrue(game.isRegularMode(0, 1));
        assertNull(game.getValueString(0, 2));

        game.setValueGroup(cells(0, 1, 0, 2), 6);
        game.undo();
        assertEquals("9", game.getValueString(0, 1));
        assertTrue(game.isRegularMode(0, 1));
        assertNull(game.getValueString(0, 2));
        assertTrue(game.isRegularMode(0, 2));

        // An addition records only the cells that lacked the digit, each with its own note state.
        game.setValue(2, 0, 6, false);
        game.setValue(2, 0, 7, false);
        // (2,0) already holds 6 among its notes, so only (2,1) is recorded and changed.
        game.setValueGroup(cells(2, 0, 2, 1), 6);
        game.undo();
        assertEquals("67", game.getValueString(2, 0));
        assertNull(game.getValueString(2, 1));
        // These two undos revert the 7 and then the 6 entered into (2,0).
        game.undo();
        game.undo();

        // Undo pushes nothing of its own, so undoing every move empties the stack.
        for (int i = 0; i < 4; i++) game.undo();
        assertTrue(game.isNoMoves());
        assertNull(game.getValueString(0, 0));
        assertNull(game.getValueString(0, 1));
    }

    @Test
    public void hintFillsEmptyThenNotesThenWrongCells() {
        // A new game starts with three hints.
        assertEquals(3, game.getHintNum());
        // The returned index is row*9+column, so idx / 9 and idx % 9 recover the row and column.
        int idx = game.hint();
        assertEquals(String.valueOf(solution(idx / 9, idx % 9)), game.getValueString(idx / 9, idx % 9));
        assertEquals(2, game.getHintNum());

        game.reset();
        fillSolution();
        // After fillSolution (8,8) already holds 8, so entering 8 again toggles it off and leaves
        // the cell empty.
        game.setValue(8, 8, 8, false);      // empty
        game.setSmallMode(8, 7, false);     // 2 -> note "2"
        game.setValue(8, 6, 4, false);
        game.setValue(8, 6, 5, false);      // 4 -> wrong 5
        // Hints go to the empty cell first (index 80), then the note cell (8*9+7 = 79), then the
        // wrong digit (8*9+6 = 78).
        assertEquals(80, game.hint());
        assertEquals(79, game.hint());
        assertTrue(game.isRegularMode(8, 7));
        assertEquals("2", game.getValueString(8, 7));
        assertEquals(78, game.hint());
        assertEquals("4", game.getValueString(8, 6));
        assertTrue(game.isDone());
        assertEquals(0, game.getHintNum());

        // Nothing left: 0 is returned and the count still drops.
        assertEquals(0, game.hint());
        // The hint count goes below zero; nothing stops it at 0.
        assertEquals(-1, game.getHintNum());

        // Each hint recorded its moves: the wrong digit and then the notes come back.
        game.undo();
        game.undo();
        assertEquals("5", game.getValueString(8, 6));
        game.undo();
        game.undo();
        assertEquals("2", game.getValueString(8, 7));
        assertFalse(game.isRegularMode(8, 7));
    }

    @Test
    public void checkErrorsListsWrongRegularDigitsOnly() {
        // Expected indices: (0,0) is 0, and (2,3) is 2*9+3 = 21.
        game.setValue(0, 0, 1, false);      // wrong, solution 8
        game.setValue(0, 1, 1, false);
        game.setValue(0, 1, 2, false);      // notes, skipped
        game.setValue(0, 2, 1, false);      // right
        game.setValue(2, 3, 9, false);      // wrong, solution 6
        assertEquals(Arrays.asList(0, 21), game.checkErrors());
    }

    @Test
    public void isDoneNeedsEveryCellRightUntilSetDone() {
        assertFalse(game.isDone());
        fillSolution();
        game.setValue(4, 4, 1, false);
        // Toggling 1 off empties (4,4), so 9 is entered as a regular wrong digit.
        game.setValue(4, 4, 9, false);      // solution 1 -> wrong 9
        assertFalse(game.isDone());
        game.setValue(0, 0, 1, false);      // right 8 -> notes "81"
        // Removing 9 and then entering 1 leaves (4,4) as the right regular digit.
        game.setValue(4, 4, 9, false);
        game.setValue(4, 4, 1, false);
        // A cell showing notes is not solved, even when the digit kept under them is right.
        assertFalse(game.isDone());
        // Removing the note 1 leaves only 8, which turns back into the right regular digit.
        game.setValue(0, 0, 1, false);
        assertTrue(game.isDone());

        assertTrue(game.isFirstDone());
        // Once setDone is called, isFirstDone turns false and isDone stays true even after a cell
        // is cleared.
        game.setDone();
        assertFalse(game.isFirstDone());
        game.clearValues(0, 0);
        assertTrue(game.isDone());
    }

    @Test
    public void resetClearsPlayButKeepsTime() {
        game.setTime(42);
        game.setValue(0, 0, 8, false);
        game.hint();
        game.setDone();
        // This Combinations object is fetched before reset and checked after it, so reset must
        // clear the bad flag on this same object.
        Combinations c = game.getCageCombinations(0, 0);
        c.getCombination(0).setBad(true);

        game.reset();
        assertFalse(game.isDone());
        assertTrue(game.isFirstDone());
        assertTrue(game.isNoMoves());
        assertEquals(3, game.getHintNum());
        // Time is the one value reset leaves as it was.
        assertEquals(42, game.getTime());
        assertNull(game.getValueString(0, 0));
        assertFalse(c.getCombination(0).isBad());
    }

    @Test
    public void puzzleParsing() {
        // The string is colon-separated, and its last field gives the difficulty.
        Puzzle p = new Puzzle(TestData.PUZZLE);
        assertEquals(9, p.getSize());
        assertEquals(3, p.getSquareRowSize());
        assertEquals(3, p.getSquareColSize());
        assertEquals(3, p.getDiff());

        // Dropping the last field leaves no difficulty, which reads as -1. The id also changes,
        // yet the same string always gives the same id.
        String noDiff = TestData.PUZZLE.substring(0, TestData.PUZZLE.lastIndexOf(':'));
        Puzzle q = new Puzzle(noDiff);
        assertEquals(-1, q.getDiff());
        assertEquals(9, q.getSize());
        assertNotEquals(p.getId(), q.getId());
        assertEquals(p.getId(), new Puzzle(TestData.PUZZLE).getId());

        // Size 6 with "2/3" boxes: the part before the slash is the box row size, and the part
        // after is the box column size. Five fields give no difficulty.
        assertEquals(-1, new Puzzle("6:2/3:x:y:z").getDiff());
        Puzzle r = new Puzzle("6:2/3:x:y:z:1");
        assertEquals(2, r.getSquareRowSize());
        assertEquals(3, r.getSquareColSize());
    }

    @Test
    public void isGameCellChecksBoundsFirst() {
        // Valid coordinates run from 0 to 8 in both directions.
        assertTrue(game.isGameCell(0, 0));
        assertTrue(game.isGameCell(8, 8));
        assertFalse(game.isGameCell(-1, 0));
        assertFalse(game.isGameCell(0, 9));
        assertFalse(game.isGameCell(9, 0));
    }

    @Test
    public void cageCombinations() {
        // Out-of-range coordinates give null instead of throwing.
        assertNull(game.getCageCombinations(-1, 0));
        assertNull(game.getCageCombinations(0, -1));
        // Cage 1 holds (0,0), (0,1) and (1,0) with sum 23: only 6+8+9.
        Combinations c = game.getCageCombinations(1, 0);
        assertEquals(23, c.getSum());
        assertEquals(3, c.getCellsNum());
        // getSize counts the digit combinations that fit the cage, here only one.
        assertEquals(1, c.getSize());
        assertEquals("689", c.getCombination(0).getComb());
        // Cage 24 is the last four cells of row 8, sum 23.
        Combinations last = game.getCageCombinations(8, 8);
        assertEquals(23, last.getSum());
        assertEquals(4, last.getCellsNum());
    }
}
