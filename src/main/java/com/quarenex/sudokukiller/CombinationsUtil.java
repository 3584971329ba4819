package com.quarenex.sudokukiller;

import java.util.ArrayList;

/**
 * Utility class for finding all possible numbers combination for starts sum
 */

class CombinationsUtil {
    /**
     * Method for finding all possible numbers combination
     *
     * @param combinations array to store all possible combinations
     * @param arr          array of numbers
     * @param data         temp array
     * @param start        start position in array
     * @param end          end position in array
     * @param index        current index in array
     * @param size         number of elements in one combination
     * @param sum          remaining sum to be reached by the numbers
     */
    private static void combinationUtil(ArrayList<String> combinations, int arr[], int data[], int start, int end, int index, int size, int sum) {
        // Once size numbers are chosen, the combination is kept only if they hit the target sum
        // exactly.
        if (index == size) {
            if (sum == 0) {
                StringBuilder sb = new StringBuilder();
                for (int j = 0; j < size; j++) {
                    // Digits are appended with no separator, so a result is unambiguous only while
                    // every number is 1 to 9.
                    sb.append(data[j]);
                }
                combinations.add(sb.toString());
            }
            return;
        }

        // The loop stops when fewer numbers remain than slots to fill. Indices only increase, so
        // each set appears once, in ascending order.
        for (int i = start; i <= end && end - i + 1 >= size - index; i++) {
            data[index] = arr[i];
            combinationUtil(combinations, arr, data, i + 1, end, index + 1, size, sum - arr[i]);
        }
    }

    /**
     * Method for finding all possible combinations for starts sum and numbers count from array
     *
     * @param combinations array to store all possible combinations
     * @param arr          array of numbers
     * @param n            length of array
     * @param size         number of elements in one combination
     * @param sum          sum of all numbers in a combination
     */
    private static void findCombinations(ArrayList<String> combinations, int arr[], int n, int size, int sum) {
        // data is a shared buffer; at any depth only its first index entries are meaningful.
        int data[] = new int[size];
        combinationUtil(combinations, arr, data, 0, n - 1, 0, size, sum);
    }

    /**
     * Method to return all possible combinations
     *
     * @param cellsNum numbers of cells
     * @param sum      numbers sum
     * @param size     largest number that can be used
     * @return all possible combinations
     */
    static ArrayList<String> getCombinations(int cellsNum, int sum, int size) {
        ArrayList<String> combinations = new ArrayList<>();

        int arr[] = new int[size];
        // arr holds 1..size in ascending order, which keeps each combination's digits ascending.
        for (int i = 1; i <= size; i++)
            arr[i - 1] = i;

        // With cellsNum 0 and sum 0 the result is one empty string; with cellsNum 0 and a nonzero
        // sum it is empty.
        findCombinations(combinations, arr, arr.length, cellsNum, sum);

        return combinations;
    }

    /**
     * Method to return numbers str sorted in ascended sequence
     *
     * @param str current possible combination with unsorted values
     * @return current possible combination with sorted values
     */
    static String sort(String str) {
        StringBuilder sb = new StringBuilder();
        // Each digit 1 to 9 is kept once, so duplicates and zeros are dropped. For example, "5313"
        // gives "135".
        for (int i = 1; i <= 9; i++) {
            if (str.contains(String.valueOf(i))) {
                sb.append(i);
            }
        }
        return sb.toString();
    }
}
