package com.quarenex.sudokukiller;

/* Class:
  | size | :
  | sqr row size / sqr col size | :
  | done data | :
  | cages paths | :
  | cages values | :
  | difficulty |
 */
class Puzzle {
    private int size, squareRowSize, squareColSize, diff;
    private String puzzle, puzzleStringDone, cagesPathString, cagesValues;

    /**
     * Expects at least five ':'-separated fields, e.g. "9:3/3:<done>:<paths>:<values>:2". Fewer
     * fields throw ArrayIndexOutOfBoundsException, and non-numeric numbers throw
     * NumberFormatException. Any field count other than six leaves diff at -1.
     */
    Puzzle(String puzzle){
        String[] parts = puzzle.split(":");

        this.puzzle = puzzle;
        size = Integer.parseInt(parts[0]);
        String[] parts2 = parts[1].split("/");
        squareRowSize = Integer.parseInt(parts2[0]);
        squareColSize = Integer.parseInt(parts2[1]);
        puzzleStringDone = parts[2];
        cagesPathString = parts[3];
        cagesValues = parts[4];
        if (parts.length == 6)
            diff = Integer.parseInt(parts[5]); //if diff is missing in the string, or if it was not set. set it to -1.
        else
            diff = -1;
    }

    /**
     * The id hashes the whole source string, so two strings differing in any field, difficulty
     * included, normally get different ids.
     */
    String getId(){
        return String.valueOf(puzzle.hashCode());
    }

    int getDiff() {
        return diff;
    }

    String getCagesPathString() {
        return cagesPathString;
    }

    String getPuzzleStringDone() {
        return puzzleStringDone;
    }

    String getCagesValues() {
        return cagesValues;
    }

    int getSize() {
        return size;
    }

    int getSquareColSize() {
        return squareColSize;
    }

    int getSquareRowSize() {
        return squareRowSize;
    }
}
