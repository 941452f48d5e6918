/*
 * Re-arms the app's alarm after a device start: on a BOOT_COMPLETED or REBOOT broadcast it builds
 * a Commonfunctions for the received context and calls setAlarm, and any other action is only
 * logged.
 */
package captain.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.elrono.app.Commonfunctions;

public class AlarmReceiver extends BroadcastReceiver
{
	Commonfunctions cf=null;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		cf = new Commonfunctions(context);
		
		Log.i("AlarmReceiver", "onReceive ................. caled");
		// Both actions are handled the same way, because alarms set through the system alarm
		// service are cleared when the device restarts.
		if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
			cf.setAlarm(context);
			Log.i("AlarmReceiver","setAlarm ................. caled");
		}
		if(intent.getAction().equals("android.intent.action.REBOOT"))
		{
			cf.setAlarm(context);
			Log.i("AlarmReceiver","setAlarm ................. caled");
		}
		
	}

}
