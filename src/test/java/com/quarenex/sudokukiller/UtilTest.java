package com.quarenex.sudokukiller;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Plain JUnit tests of Util's time and date formatting, with no Android runtime involved. The date
 * tests set a default time zone far from UTC and restore it in finally, so other tests do not
 * inherit it.
 */
public class UtilTest {

    @Test
    public void timeStringIsMinutesAndPaddedSeconds() {
        // Minutes are not capped at 59 and seconds are padded to two digits: 3725 is 62 × 60 + 5,
        // giving "62:05".
        assertEquals("2:05", Util.getTimeString(125));
        assertEquals("62:05", Util.getTimeString(3725));
        assertEquals("0:05", Util.getTimeString(5));
        assertEquals("0:09", Util.getTimeString(9));
        assertEquals("0:10", Util.getTimeString(10));
        assertEquals("0:00", Util.getTimeString(0));
        assertEquals("1:00", Util.getTimeString(60));
    }

    @Test
    public void dateStringsUseTheDefaultTimeZone() {
        TimeZone saved = TimeZone.getDefault();
        // Far from UTC, so a late evening here is already the next day in UTC.
        TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Kiritimati"));
        try {
            Calendar c = Calendar.getInstance();
            c.clear();
            // Calendar months count from 0, while getMonth returns 3 for March.
            c.set(2021, Calendar.MARCH, 5, 23, 30);
            Date date = c.getTime();
            assertEquals("05/03/21", Util.getDateString(date));
            assertEquals("05/03", Util.getDDMMString(date));
            assertEquals("2103", Util.getYYMMString(date));
            assertEquals("03/21", Util.getDateMonthYearString(date));
            assertEquals(5, Util.getDayInMonth(date));
            assertEquals(3, Util.getMonth(date));
            assertEquals(21, Util.getYear(date));

            // In this zone, 00:10 on 31 December is still 30 December in UTC, so the expected 31
            // shows that the default zone is used. The year 2009 comes out as "09" in strings and
            // as 9 from getYear.
            c.set(2009, Calendar.DECEMBER, 31, 0, 10);
            date = c.getTime();
            assertEquals("31/12/09", Util.getDateString(date));
            assertEquals("0912", Util.getYYMMString(date));
            assertEquals(31, Util.getDayInMonth(date));
            assertEquals(12, Util.getMonth(date));
            assertEquals(9, Util.getYear(date));
        } finally {
            TimeZone.setDefault(saved);
        }
    }
}
