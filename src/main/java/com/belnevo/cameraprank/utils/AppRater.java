/*
 * Counts launches in a private preferences file and, once the count reaches LAUNCHES_UNTIL_PROMPT,
 * shows a rating dialog. The dialog's title, text and buttons come from the resource ids that
 * setPhrases() stores, so setPhrases() belongs before show(). Each button commits its choice at
 * once, so the next show() sees it. A stored DONT_SHOW_AGAIN ends all counting.
 */
package com.belnevo.cameraprank.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Asks the user to rate the app. Every show() counts a launch; from the fifth on a dialog offers
 * rating now (opens the store page), later (starts the count over) or never.
 */
public class AppRater {

	private static final String PREFS_NAME = "apprater";
	private static final String LAUNCH_COUNT = "launch_count";
	private static final String DONT_SHOW_AGAIN = "dont_show_again";
	private static final int LAUNCHES_UNTIL_PROMPT = 5;

	private Activity activity;
	private SharedPreferences prefs;
	private int title, text, rateNow, later, never;

	public AppRater(Activity activity) {
		this.activity = activity;
		this.prefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public void setPhrases(int title, int text, int rateNow, int later, int never) {
		this.title = title;
		this.text = text;
		this.rateNow = rateNow;
		this.later = later;
		this.never = never;
	}

	public void show() {
		if (prefs.getBoolean(DONT_SHOW_AGAIN, false)) {
			return;
		}

		// Counted before the check, so the fifth call sees 5 and prompts. A dismissed dialog
		// writes nothing, so every later call prompts again as the count keeps growing.
		int launchCount = prefs.getInt(LAUNCH_COUNT, 0) + 1;
		prefs.edit().putInt(LAUNCH_COUNT, launchCount).commit();

		if (launchCount >= LAUNCHES_UNTIL_PROMPT) {
			new AlertDialog.Builder(activity)
			.setTitle(title)
			.setMessage(text)
			.setPositiveButton(rateNow, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					prefs.edit().putBoolean(DONT_SHOW_AGAIN, true).commit();
					activity.startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=" + activity.getPackageName())));
				}
			})
			.setNeutralButton(later, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Zero rather than one, so the next prompt comes at the fifth following
					// show().
					prefs.edit().putInt(LAUNCH_COUNT, 0).commit();
				}
			})
			.setNegativeButton(never, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					prefs.edit().putBoolean(DONT_SHOW_AGAIN, true).commit();
				}
			})
			.show();
		}
	}
}
