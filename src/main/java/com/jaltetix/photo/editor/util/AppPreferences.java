/*
 * Static helpers keep three values in one private SharedPreferences file: a launch counter, a rate
 * timestamp in wall-clock milliseconds and a rated flag. Each call looks the file up again, and no
 * other state is shared.
 */
package com.jaltetix.photo.editor.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Launch count and rate-dialog state, kept in the "pre_alpha_camera" preferences file.
 */
public class AppPreferences {

    private static final String PREFS_NAME = "pre_alpha_camera";
    private static final String KEY_START_COUNT = "startCount";
    private static final String KEY_RATE_TIME = "rateTime";
    private static final String KEY_HAS_RATED = "hasRated";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 0 until the first launch has been counted.
     */
    public static int getStartCount(Context context) {
        return getPreferences(context).getInt(KEY_START_COUNT, 0);
    }

    public static void setStartCount(Context context, int count) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // following getStartCount already sees the new count.
        getPreferences(context).edit().putInt(KEY_START_COUNT, count).apply();
    }

    public static void setRateTimeNow(Context context) {
        getPreferences(context).edit().putLong(KEY_RATE_TIME, System.currentTimeMillis()).apply();
    }

    public static void setHasRated(Context context, boolean hasRated) {
        getPreferences(context).edit().putBoolean(KEY_HAS_RATED, hasRated).apply();
    }
}
