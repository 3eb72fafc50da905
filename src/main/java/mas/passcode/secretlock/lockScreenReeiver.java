/*
 * Broadcast receiver that, when the stored CHK_ENABLE flag is 1, opens Mas_MainActivity on
 * screen-off and boot broadcasts and records screen state in the static wasScreenOn.
 */
package mas.passcode.secretlock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class lockScreenReeiver extends BroadcastReceiver {
	/**
	 * Static, so its value lasts for the life of the process and is readable from other classes.
	 * It starts as true.
	 */
	public static boolean wasScreenOn = true;

	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		
			if (prefs.getInt("CHK_ENABLE", 0) == 1) {

				// NEW_TASK is required to start an activity from a receiver's context. CLEAR_TOP
				// finishes any activities above an existing Mas_MainActivity.
				if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {

					wasScreenOn = false;
					Intent i = new Intent(context, Mas_MainActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					context.startActivity(i);

				} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
					wasScreenOn = true;
					Intent i = new Intent(context, Mas_MainActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				}

				else if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {

					Intent i = new Intent(context, Mas_MainActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					context.startActivity(i);

				}
		}
	}
}
