package com.quarenex.sudokukiller;

import android.graphics.Bitmap;

/**
 * Class for store whole day data
 */
class DayData {
    /**
     * The number of attempted puzzles in a day
     */
    private int attempted;
    /**
     * The number of done puzzles in a day
     */
    private int done;
    /**
     * The number of done without hints puzzles in a day
     */
    private int withoutHints;
    /**
     * The average time in a day
     */
    private int averageTime;
    /**
     * The thumbnail bitmap of puzzle
     */
    private Bitmap bitmap;
    /**
     * The string description of puzzle
     */
    private String puzzle;

    public DayData() {

    }

    public int getAttempted() {
        return attempted;
    }

    public void setAttempted(int attempted) {
        this.attempted = attempted;
    }

    public int getDone() {
        return done;
    }

    public void setDone(int done) {
        this.done = done;
    }

    public int getWithoutHints() {
        return withoutHints;
    }

    public void setWithoutHints(int withoutHints) {
        this.withoutHints = withoutHints;
    }

    /**
     * Method to return the average time in a day
     *
     * @return the string representation of average time in a day
     */
    String getAverageTimeString() {
        StringBuilder sb = new StringBuilder();
        // This is the remainder after dividing by 60, padded to two digits below. For example, 125
        // gives "2:05" and 130 gives "2:10".
        int min = averageTime % 60;
        if (min > 9) {
            sb.append(averageTime / 60).append(":").append(min);
        } else {
            sb.append(averageTime / 60).append(":").append(0).append(min);
        }
        return sb.toString();
    }

    public int getAverageTime() {
        return averageTime;
    }

    public void setAverageTime(int averageTime) {
        this.averageTime = averageTime;
    }

    void addAttempted() {
        attempted++;
    }

    void addDone(int time, boolean noHints) {
        // A puzzle done without hints counts toward withoutHints as well as done.
        if (noHints)
            withoutHints++;
        done++;
        // This is a running average with integer division, so each step truncates. For example, an
        // average of 60 over 2 puzzles plus a time of 91 gives 211 / 3 = 70. done is incremented
        // first, so the divisor is never zero.
        averageTime = (averageTime * (done - 1) + time) / done;
    }

    public String getPuzzle() {
        return puzzle;
    }

    public void setPuzzle(String puzzle) {
        this.puzzle = puzzle;
    }

    /**
     * Method to set the thumbnail bitmap for current day
     *
     * @param bitmap thumbnail bitmap for current day
     */
    void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Method to return the thumbnail bitmap for current day
     *
     * @return the bitmap of current day
     */
    Bitmap getBitmap() {
        return bitmap;
    }
}
