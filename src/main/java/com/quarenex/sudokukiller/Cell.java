package com.quarenex.sudokukiller;

import java.util.ArrayList;

/**
 * Cell class to manage values of cell
 */
public class Cell {
    /**
     * UNSET (0) serves both as "no value" for value and as a state code. SET and MULTI_VALUES are
     * state codes only.
     */
    public static final int UNSET = 0;
    public static final int SET = -2;
    public static final int MULTI_VALUES = -1;

    private int value;
    private int state;
    private boolean smallMode;
    private ArrayList<Integer> values;

    /**
     * Constructor method to create new instance of this class
     */
    Cell() {
        value = 0;
        state = UNSET;
        values = new ArrayList<>();
        smallMode = false;
    }

    /**
     * Constructor method to create new instance of this class
     *
     * @param value value of cell
     */
    Cell(int value) {
        // state stays 0 (UNSET) and smallMode false, as in the no-argument constructor.
        this.value = value;
        values = new ArrayList<>();
    }

    /**
     * Method to check value of cell. Returns 'TRUE' when cell value is {@link Cell#UNSET} otherwise, 'FALSE'
     *
     * @return whether the cell has no value
     */
    boolean isUnset() {
        // Only the single value field is checked, not values. In small mode the result depends on
        // what value was left holding.
        return value == UNSET;
    }

    /**
     * Method to check state of Cell.
     *
     * @return {@code true} when {@link Cell#smallMode} is {@code true} otherwise, {@code false}
     */
    boolean isSmallMode() {
        return smallMode;
    }

    /**
     * Method to set cell state and values to it's default.
     */
    void clear() {
        values.clear();
        value = UNSET;
        state = UNSET;
        smallMode = false;
    }

    /**
     * Method to return value of cell.
     *
     * @return value of cell
     */
    int getValue() {
        return value;
    }

    /**
     * Method to return value of cell as a string.
     * Value is null if {@link Cell#smallMode} is false and cell value is {@link Cell#UNSET} otherwise, value of cell as string
     * if {@link Cell#smallMode} is false and, concated array 'values' ( in insertion order ) if smallMode is true.
     *
     * @return string value of cell
     */
    String getValueString() {
        // In small mode the candidates are concatenated with no separator. For example, [3, 7]
        // gives "37", so only single digits can be read back by setValue(String).
        if (!smallMode) {
            if (value == UNSET)
                return null;
            return String.valueOf(value);
        } else {
            StringBuilder stringBuilder = new StringBuilder();
            for (Integer v : values)
                stringBuilder.append(v);
            return stringBuilder.toString();
        }
    }

    /**
     * This method toggles a single value of the cell.
     * When {@link Cell#smallMode} is {@code true} the value is added to or removed from {@link Cell#values};
     * {@link Cell#smallMode} is changed into {@code false} when at most one value is left in {@link Cell#values}.
     * Return value is {@link Cell#state}.
     *
     * @param value single cell value
     * @return returns integer {@code -2} if {@link Cell#value} is {@link Cell#SET}, {@code 0} if
     * {@link Cell#value} is {@link Cell#UNSET} and {@code -1} for {@link Cell#smallMode} is {@code true}
     */
    int setValue(int value) {
        // Toggle rules outside small mode: with value 5, setValue(5) clears the cell; on an empty
        // cell it sets 5; with 5 set, setValue(7) switches to small mode with [5, 7].
        if (smallMode) {
            // means we are going to remove or add value to the cell
            int k = values.indexOf(value);
            if (k == -1) {
                // value is not exits in values, add value to values
                values.add(value);
                state = MULTI_VALUES;
            } else {
                // value is exists in values, remove it
                values.remove(k);
                // check if the values has only one value
                if (values.size() <= 1) {
                    // remove single value from values and add it to the cell
                    smallMode = false;
                    if (values.size() == 1) {
                        this.value = values.get(0);
                        state = SET;
                    } else {
                        this.value = UNSET;
                        state = UNSET;
                    }
                    values.clear();
                } else {
                    state = MULTI_VALUES;
                }
            }
        } else {
            if (this.value == value) {
                this.value = UNSET;
                state = UNSET;
            } else if (this.value == UNSET) {
                this.value = value;
                state = SET;
            } else {
                // value keeps its old digit here; only the list gains both digits.
                smallMode = true;
                values.add(this.value);
                values.add(value);
                state = MULTI_VALUES;
            }
        }
        return state;
    }

    /**
     * This method is used to set values from a string of digits. When {@link Cell#smallMode} is {@code true}
     * every digit is stored in {@link Cell#values}, otherwise the first digit becomes the cell value.
     * Return value is {@link Cell#state}.
     *
     * @param value multiple cell value
     * @return returns integer {@code -2} if {@link Cell#smallMode} is {@code false} or {@code -1} for
     * {@link Cell#smallMode} is {@code true}.
     */
    int setValue(String value) {
        // Each character is parsed as one digit, so "428" gives [4, 2, 8] and replaces the old
        // list. A non-digit throws NumberFormatException. Outside small mode only the first
        // character is used, and an empty string throws.
        if (smallMode) {
            this.values = new ArrayList<>();
            for (int i = 0; i < value.length(); i++)
                this.values.add(Integer.parseInt(String.valueOf(value.charAt(i))));
            state = MULTI_VALUES;
        } else {
            this.value = Integer.parseInt(String.valueOf(value.charAt(0)));
            state = SET;
        }
        return state;
    }

    /**
     * Method is switch state of {@link Cell#smallMode} variable. If {@link Cell#smallMode} is {@code true}, then
     * {@link Cell#state} is {@link Cell#SET} and {@link Cell#smallMode} is set to {@code false}, otherwise
     * {@link Cell#state} is {@link Cell#MULTI_VALUES} and {@link Cell#smallMode} is set to {@code true}
     */
    void setSmallMode() {
        // Leaving small mode keeps only the first candidate, or no value when there is none.
        // Entering it adds the current value as the first candidate, unless that value is UNSET.
        if (smallMode) {
            value = values.isEmpty() ? UNSET : values.get(0);
            values.clear();
            state = value == UNSET ? UNSET : SET;
            smallMode = false;
        } else {
            if (value != UNSET)
                values.add(value);
            state = MULTI_VALUES;
            smallMode = true;
        }
    }

    /**
     * Method is for checking cell has value equals to givin argument
     *
     * @param val value to check
     * @return {@code true} if cell has value equals to givin value argument, otherwise
     * {@code false}
     */
    boolean isValueExists(int val) {
        // In small mode only the candidate list counts; the value field is ignored.
        return (!smallMode && value == val) || (smallMode && values.contains(val));
    }

    /**
     * Method is adding a value to the group of values of current cell object.
     * The state of the {@link Cell#state} is changed into {@link Cell#MULTI_VALUES} and
     * {@link Cell#smallMode} variable into {@code true}.
     * If {@link Cell#smallMode} is {@code true}, method adds the value to the current values of cell.
     * When state of {@link Cell#smallMode} variable is {@code false}, method is move value to {@link Cell#values} and
     * add the given value to them.
     * Return value is {@link Cell#state}.
     *
     * @param value value to add.
     * @return always returns integer {@code -1} ({@link Cell#MULTI_VALUES}).
     */
    int setValueGroup(int value) {
        if (smallMode) {
            // Duplicate candidates are skipped.
            if (values.indexOf(value) == -1)
                values.add(value);
            state = MULTI_VALUES;
        } else {
            state = MULTI_VALUES;
            smallMode = true;
            // The old value moves into the list first, unless it is empty or equal to the new one,
            // so no duplicate is added. For example, value 4 followed by setValueGroup(6) gives
            // [4, 6]. value is then cleared.
            if (this.value != value && this.value != UNSET) {
                values.add(this.value);
                values.add(value);
            } else {
                values.add(value);
            }
            this.value = UNSET;
        }
        return state;
    }

    /**
     * Method is removing value from {@link Cell#values}; if {@link Cell#values} is not empty afterwards,
     * {@link Cell#state} is changed into {@code -1} and returned.
     * After all values are removed, {@link Cell#state} is changed into {@link Cell#UNSET} and {@link Cell#smallMode}
     * into {@code false}.
     * When {@link Cell#smallMode} is {@code false}, the cell value is cleared.
     *
     * @param value value to remove.
     * @return return {@link Cell#state}
     */
    int removeValueGroup(int value) {
        if (smallMode) {
            // value must be present: indexOf returning -1 would make remove(int) throw.
            values.remove(values.indexOf(value));
            if (values.size() == 0) {
                this.value = UNSET;
                state = UNSET;
                smallMode = false;
            } else {
                state = MULTI_VALUES;
            }
        } else {
            // Outside small mode the cell is cleared whatever the argument.
            this.value = UNSET;
            state = UNSET;
        }
        return state;
    }

    /**
     * Method is returned {@link Cell#state}.
     *
     * @return return {@link Cell#state}
     */
    int getState() {
        return state;
    }
}
