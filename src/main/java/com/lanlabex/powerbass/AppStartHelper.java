/*
 * Keeps a start count in the appstart preferences and, once it reaches STARTS_BEFORE_RATE_PROMPT,
 * shows a rating dialog on each later start until the user presses either button. onStart only
 * adds one to the count. afterStart reads that count and the answered flag, so onStart must run
 * first for the current start to be counted. Cancelling the dialog sets no flag, so the dialog
 * comes back on the next start.
 */
package com.lanlabex.powerbass;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Counts the app's starts and, once enough have passed, asks the user to rate the app until the
 * user answers.
 */
public class AppStartHelper {
    static final int STARTS_BEFORE_RATE_PROMPT = 5;
    private static final String PREFS = "appstart";
    private static final String STARTS = "starts";
    private static final String ANSWERED = "answered";

    public static void onStart(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, 0);
        prefs.edit().putInt(STARTS, prefs.getInt(STARTS, 0) + 1).apply();
    }

    public static void afterStart(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, 0);
        // Counted starts 1 to 4 are below 5, so the fifth start is the first to show the dialog.
        if (prefs.getBoolean(ANSWERED, false) || prefs.getInt(STARTS, 0) < STARTS_BEFORE_RATE_PROMPT) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.app_name)
                .setMessage("Enjoying Power Bass? Please rate it.")
                .setPositiveButton("Rate", (d, id) -> {
                    prefs.edit().putBoolean(ANSWERED, true).apply();
                    openStorePage(activity);
                })
                .setNegativeButton("No, thanks", (d, id) -> prefs.edit().putBoolean(ANSWERED, true).apply())
                .show();
    }

    private static void openStorePage(Activity activity) {
        String id = activity.getPackageName();
        try {
            // The market scheme opens the store app; when no activity handles it, the same details
            // page opens by its web address instead.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + id)));
        }
    }
}
