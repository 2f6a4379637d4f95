/*
 * Counts launches in private preferences and shows a rate/later/no dialog once both a launch count
 * and a number of days since the first launch are reached. Rating or refusing turns the prompt off
 * for good. Later resets the count and restarts the clock.
 */
package com.velvovan.dcgt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/** Asks for a store rating once the game has been launched often enough over a few days. */
public class AppRater {
	protected int daysUntilPrompt;
	protected int launchesUntilPrompt;

	/**
	 * Must run before app_launched, because both thresholds start at 0 and would let the very
	 * first launch prompt.
	 */
	public void init() {
		daysUntilPrompt = 3;
		launchesUntilPrompt = 7;
	}

	public void app_launched(final Activity activity) {
		final SharedPreferences prefs = activity.getSharedPreferences("apprater", Activity.MODE_PRIVATE);
		if (prefs.getBoolean("dontshowagain", false)) return;
		long launches = prefs.getLong("launch_count", 0) + 1;
		long first = prefs.getLong("date_firstlaunch", 0);
		// The first launch time is stored once and kept on every later launch.
		if (first == 0) first = System.currentTimeMillis();
		prefs.edit().putLong("launch_count", launches).putLong("date_firstlaunch", first).apply();
		// Both conditions must hold: with 7 launches and 3 days, a 7th launch after two days
		// waits, but an 8th launch after four days prompts. The L suffix keeps the day product in
		// long arithmetic.
		if (launches < launchesUntilPrompt || System.currentTimeMillis() < first + daysUntilPrompt * 86400000L) return;
		new AlertDialog.Builder(activity)
				.setMessage(Localization.localizingLabel("RATE_MSG", "If you enjoy the game, would you take a moment to rate it?"))
				.setPositiveButton(Localization.localizingLabel("RATE", "Rate"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int w) {
						prefs.edit().putBoolean("dontshowagain", true).apply();
						activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
					}
				})
				.setNeutralButton(Localization.localizingLabel("REMIND_LATER", "Remind me later"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int w) {
						prefs.edit().putLong("launch_count", 0).putLong("date_firstlaunch", System.currentTimeMillis()).apply();
					}
				})
				.setNegativeButton(Localization.localizingLabel("No"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int w) {
						prefs.edit().putBoolean("dontshowagain", true).apply();
					}
				}).show();
	}
}
