/*
 * Checks that CombinationsUtil lists the distinct ascending digit sets of a given size and sum up
 * to a largest digit, that sort keeps each digit once in order, and that Combinations.clear resets
 * bad flags without dropping entries.
 */
package com.quarenex.sudokukiller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

public class CombinationsUtilTest {

    @Test
    public void getCombinationsListsAscendingSetsWithTheSum() {
        // Lists come in ascending text order, with the digits of each set rising.
        assertEquals(Arrays.asList("127", "136", "145", "235"), CombinationsUtil.getCombinations(3, 10, 9));
        assertEquals(Collections.singletonList("89"), CombinationsUtil.getCombinations(2, 17, 9));
        assertEquals(Collections.singletonList("5"), CombinationsUtil.getCombinations(1, 5, 9));
        assertEquals(Collections.singletonList("123456789"), CombinationsUtil.getCombinations(9, 45, 9));
        // Too big, too small, or out of reach of the largest digit.
        assertTrue(CombinationsUtil.getCombinations(2, 18, 9).isEmpty());
        assertTrue(CombinationsUtil.getCombinations(3, 5, 9).isEmpty());
        assertTrue(CombinationsUtil.getCombinations(2, 8, 4).isEmpty());
        assertEquals(Collections.singletonList("34"), CombinationsUtil.getCombinations(2, 7, 4));
    }

    @Test
    public void sortKeepsEachDigitOnceInOrder() {
        assertEquals("135", CombinationsUtil.sort("5313"));
        // Zeros are not kept.
        assertEquals("79", CombinationsUtil.sort("9070"));
        assertEquals("", CombinationsUtil.sort(""));
    }

    @Test
    public void clearResetsBadFlagsAndKeepsCombinations() {
        // Three cells summing to 10 with digits up to 9 give the four sets listed above, hence
        // size 4 after init.
        Combinations c = new Combinations(10, 9);
        c.addCell();
        c.addCell();
        c.addCell();
        c.init();
        assertEquals(4, c.getSize());
        c.getCombination(0).setBad(true);
        c.getCombination(3).setBad(true);
        c.clear();
        assertEquals(4, c.getSize());
        for (int i = 0; i < c.getSize(); i++)
            assertFalse(c.getCombination(i).isBad());
    }
}
