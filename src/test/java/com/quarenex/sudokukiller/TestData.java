package com.quarenex.sudokukiller;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;

/**
 * A valid killer puzzle, and daily documents written into a temporary folder that the document
 * database reads through the system property firestore.root.
 */
class TestData {

    static final String SOLUTION =
            "891742563635891274742635189327956841956418732418327695284573916169284357573169428";
    static final String PUZZLE = "9:3/3:" + SOLUTION
            + ":1,1,2,3,3,4,5,5,6,1,2,2,3,7,4,8,5,6,9,10,11,7,7,4,8,5,6,9,10,11,11,11,4,8,12,12,13,"
            + "10,10,14,14,14,12,12,15,13,13,16,16,17,18,18,15,15,19,19,16,17,17,18,20,21,21,19,22,"
            + "22,23,17,20,20,21,21,19,22,22,23,23,24,24,24,24"
            + ":23,9,19,14,26,16,18,11,10,17,23,15,14,13,16,15,22,16,16,16,19,25,9,23:3";

    /**
     * Points the document database at root and writes the day of date for the level, with the
     * given counts and PUZZLE.
     */
    static void writeDay(File root, int levelIndex, Date date, int attempted, int done,
                         int withoutHints, int averageTime) throws IOException {
        System.setProperty("firestore.root", root.getPath());
        File file = document(root, levelIndex, date);
        JsonObject month = file.exists() ? read(file) : new JsonObject();
        JsonObject day = new JsonObject();
        day.addProperty("attempted", attempted);
        day.addProperty("done", done);
        day.addProperty("withoutHints", withoutHints);
        day.addProperty("averageTime", averageTime);
        day.addProperty("puzzle", PUZZLE);
        month.add(String.valueOf(Util.getDayInMonth(date)), day);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new Gson().toJson(month).getBytes(StandardCharsets.UTF_8));
    }

    /** The stored fields of the day of date for the level. */
    static JsonObject readDay(File root, int levelIndex, Date date) throws IOException {
        return read(document(root, levelIndex, date)).getAsJsonObject(String.valueOf(Util.getDayInMonth(date)));
    }

    private static File document(File root, int levelIndex, Date date) {
        return new File(root, "daily_" + Level.LEVELS_TAGS[levelIndex] + "/" + Util.getYYMMString(date) + ".json");
    }

    private static JsonObject read(File file) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))
                .getAsJsonObject();
    }
}
