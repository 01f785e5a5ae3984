/*
 * Counts launches in private preferences, records the time of the first one, and once both
 * thresholds are reached shows a dialog asking the user to rate the app in the store. Each call to
 * app_launched counts one launch. Nothing happens at all once Rate now or No thanks has set the
 * stop flag.
 */
package tellaNix.ninjasecuritymonitor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class AppRater {

	public static final int 	DAYS_UNTIL_PROMPT		= 3;
	public static final int 	LAUNCHES_UNTIL_PROMPT	= 7;
	private static final String PREFS_NAME 				= "apprater";

	public static void app_launched(final Context mContext) {
		SharedPreferences prefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs.getBoolean("dontshowagain", false))
			return;

		final SharedPreferences.Editor editor = prefs.edit();
		long launch_count = prefs.getLong("launch_count", 0) + 1;
		editor.putLong("launch_count", launch_count);
		long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
		// Zero means no first launch is stored yet, so this call stamps the current time.
		if (date_firstLaunch == 0) {
			date_firstLaunch = System.currentTimeMillis();
			editor.putLong("date_firstlaunch", date_firstLaunch);
		}
		editor.commit();

		// With the defaults the prompt needs launch 7 or later and at least 3 days (259,200,000
		// ms) since the first launch; 24L keeps the product in long.
		if (launch_count < LAUNCHES_UNTIL_PROMPT
				|| System.currentTimeMillis() < date_firstLaunch + DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000)
			return;

		new AlertDialog.Builder(mContext)
			.setTitle("Rate this app")
			.setMessage("If you enjoy this app, please take a moment to rate it. Thanks for your support!")
			.setPositiveButton("Rate now", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					mContext.startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=" + mContext.getPackageName())));
					editor.putBoolean("dontshowagain", true).commit();
				}
			})
			.setNeutralButton("Later", null)
			.setNegativeButton("No thanks", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					editor.putBoolean("dontshowagain", true).commit();
				}
			})
			.show();
	}
}
