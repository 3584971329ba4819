/*
 * Checks DayData's running average of solve times in whole seconds, its done, without-hints and
 * attempted counters, and the minutes-and-seconds text of the average.
 */
package com.quarenex.sudokukiller;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DayDataTest {

    @Test
    public void addDoneKeepsTruncatedRunningAverageAndCounts() {
        DayData d = new DayData();
        // A true second argument also counts toward withoutHints; two such calls give 2 below.
        d.addDone(60, true);
        assertEquals(60, d.getAverageTime());
        d.addDone(60, false);
        d.addDone(91, true);
        // (60 * 2 + 91) / 3 = 70.33
        assertEquals(70, d.getAverageTime());
        assertEquals(3, d.getDone());
        assertEquals(2, d.getWithoutHints());
        // The truncated average 70, not 70.33, feeds the next step: (70 * 3 + 1) / 4 = 211 / 4 =
        // 52.
        d.addDone(1, false);
        // (70 * 3 + 1) / 4 = 52.75
        assertEquals(52, d.getAverageTime());
        // addDone never raises the attempted count.
        assertEquals(0, d.getAttempted());
    }

    @Test
    public void addAttemptedCountsOnlyAttempts() {
        DayData d = new DayData();
        d.addAttempted();
        d.addAttempted();
        assertEquals(2, d.getAttempted());
        assertEquals(0, d.getDone());
    }

    @Test
    public void averageTimeStringPadsSeconds() {
        DayData d = new DayData();
        assertEquals("0:00", d.getAverageTimeString());
        d.setAverageTime(125);
        assertEquals("2:05", d.getAverageTimeString());
        d.setAverageTime(130);
        assertEquals("2:10", d.getAverageTimeString());
        d.setAverageTime(9);
        assertEquals("0:09", d.getAverageTimeString());
        d.setAverageTime(10);
        assertEquals("0:10", d.getAverageTimeString());
        // Minutes do not roll over into hours: 3725 = 62 * 60 + 5.
        d.setAverageTime(3725);
        assertEquals("62:05", d.getAverageTimeString());
    }
}
