/*
 * Defines five difficulty levels as fixed instances in Levels, at the index given by each type
 * constant. Each level maps its type to a localized title, a day or night animation resource and a
 * pack count.
 */
package com.quarenex.sudokukiller;

import android.content.Context;

class Level {

    static final int PRACTICE = 0;
    static final int EASY = 1;
    static final int MEDIUM = 2;
    static final int HARD = 3;
    static final int EXPERT = 4;
    /**
     * Ordered like the type constants, so LEVELS_TAGS[type] is a level's tag.
     */
    static final String[] LEVELS_TAGS = {"practice", "easy", "medium", "hard", "expert"};
    /**
     * Levels[i] is the level of type i; the private constructor means these are the only
     * instances.
     */
    static final Level[] Levels = {new Level(PRACTICE), new Level(EASY), new Level(MEDIUM), new Level(HARD), new Level(EXPERT)};

    private int type;

    private Level(int type) {
        this.type = type;
    }

    String getTitle(Context context) {
        switch (type) {
            case PRACTICE: return context.getString(R.string.practice);
            case EASY: return context.getString(R.string.easy);
            case MEDIUM: return context.getString(R.string.medium);
            case HARD: return context.getString(R.string.hard);
            case EXPERT: return context.getString(R.string.expert);
        }
        // Unreachable for the five instances above; it covers any other type value.
        return "";
    }

    int getImageResId(boolean isNightMode) {
        switch (type) {
            case PRACTICE: return isNightMode ? R.raw.gif_practice_night : R.raw.gif_practice;
            case EASY: return isNightMode ? R.raw.gif_easy_night : R.raw.gif_easy;
            case MEDIUM: return isNightMode ? R.raw.gif_medium_night : R.raw.gif_medium;
            case HARD: return isNightMode ? R.raw.gif_hard_night : R.raw.gif_hard;
            case EXPERT: return isNightMode ? R.raw.gif_expert_night : R.raw.gif_expert;
        }
        // Fallback resource for a type outside the five above.
        return R.raw.gif_practice;
    }

    /**
     * Number of packs per level, such as 40 for medium.
     */
    int getPackNum() {
        switch (type) {
            case EASY: return 20;
            case MEDIUM: return 40;
            case HARD: return 45;
            case EXPERT: return 45;
            case PRACTICE: return 20;
        }
        return 0;
    }

    /**
     * Each of the five types matches, so this is true for every instance in Levels.
     */
    boolean isDaily() {
        return type == PRACTICE || type == EASY || type == MEDIUM || type == HARD || type == EXPERT;
    }
}
