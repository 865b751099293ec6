/*
 * A broadcast bridge that lets any component ask for a screen unlock. sendUnlock broadcasts this
 * receiver's action with the unlock extra. onReceive matches the action without regard to case and
 * calls the registered listener only when that extra is present, whatever its value. The Context
 * passed to the constructor is not kept.
 */
package cn.com.garrivik.aiananas.kid.keepalive.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ScreenLockReceiver extends BroadcastReceiver {
	public static String action = "cn.com.garrivik.aiananas.kid.floatwindow.ScreenLockReceiver";
	public static String extra_unlock = "extra_screen_lock_receiver_unlock";

	private ScreenLockReceiverListener listener;

	public ScreenLockReceiver(Context context) {

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equalsIgnoreCase(ScreenLockReceiver.action)) {
			Log.d("action", intent.getExtras().toString());
			if (intent.hasExtra(ScreenLockReceiver.extra_unlock)) {
				if (listener != null)
					listener.unlock();
			}
		}
	}

	public void setListener(ScreenLockReceiverListener listener) {
		this.listener = listener;
	}

	public static void sendUnlock(Context context) {
		Intent intent = new Intent();
		intent.setAction(action);
		intent.putExtra(extra_unlock, true);
		context.sendBroadcast(intent);
	}

	public interface ScreenLockReceiverListener {
		public void unlock();
	}
}
