package com.quarenex.sudokukiller;

import java.util.ArrayList;

/**
 * Class to call {@link CombinationsUtil#getCombinations(int, int, int)} static method
 * for returning all possible combinations for selected cells number and sum
 */
class Combinations {

    /**
     * Variable to store all possible combinations for selected cells number and sum
     */
    private ArrayList<Combination> combinations;

    /**
     * Variable to store number of cells
     */
    private int cellsNum;
    /**
     * Variable to store sum of cell's values
     */
    private int sum;
    /**
     * Variable to store size of puzzle
     */
    private int size;

    /**
     * Constructor method to init and store all data of class
     *
     * @param n sum of cell's values
     * @param s size of puzzle
     */
    Combinations(int n, int s) {
        sum = n;
        size = s;
        // cellsNum starts at 0 and grows through addCell(). The combinations are computed only
        // when init() is called.
        cellsNum = 0;
    }

    /**
     * Method for adding new cell for calculation
     */
    void addCell() {
        cellsNum++;
    }

    /**
     * Method for start calculation for possible combinations of sum and numbers count
     */
    void init() {
        // Call this after the last addCell(). Before it, combinations is null, so clear(),
        // getSize() and getCombination() cannot be used.
        ArrayList<String> tempCombs = CombinationsUtil.getCombinations(cellsNum, sum, size);
        combinations = new ArrayList<>();
        for (String s : tempCombs)
            combinations.add(new Combination(s));
    }

    /**
     * Method to clear combination data with reset all states to starts
     */
    void clear() {
        // Only the bad flags are reset; the list of combinations is kept.
        for (Combination c : combinations)
            c.setBad(false);
    }

    /**
     * Method to return one possible combination by position in combinations array
     *
     * @param i position in array
     * @return combination
     */
    Combination getCombination(int i) {
        return combinations.get(i);
    }

    /**
     * Method to return size of combinations array
     *
     * @return size of combinations array
     */
    int getSize() {
        return combinations.size();
    }

    /**
     * Method to return number of cells for current combinations
     *
     * @return number of cells
     */
    int getCellsNum() {
        return cellsNum;
    }

    /**
     * Method to return sum of cells
     *
     * @return sum of cells
     */
    int getSum() {
        return sum;
    }

    /**
     * Class to store one possible combination
     */
    class Combination {

        /**
         * Variable to track status of combination
         */
        private boolean bad;

        /**
         * Variable to store numbers of one possible combination
         */
        private String comb;

        /**
         * Constructor method to init all data of class
         *
         * @param c one combination from all possible combinations
         */
        Combination(String c) {
            // c lists the digits in ascending order. For example, sum 10 over 3 cells with size 9
            // yields "127", "136", "145" and "235".
            comb = c;
            bad = false;
        }

        /**
         * Method to set status of combination
         *
         * @param bad status of combination
         */
        void setBad(boolean bad) {
            this.bad = bad;
        }

        /**
         * Method to return status of combination
         *
         * @return status of combination
         */
        boolean isBad() {
            return bad;
        }

        /**
         * Method to return current possible combination
         *
         * @return current possible combination
         */
        String getComb() {
            return comb;
        }
    }
}
