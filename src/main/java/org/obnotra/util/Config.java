package org.obnotra.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * App-wide broadcast actions and the receiver that every *Ex base screen registers for them.
 */
public class Config {

	public static class Action {
		public static final String EXIT_PROGRAM_ACTION = "org.obnotra.action.EXIT_PROGRAM";
		public static final String RETURN_TO_MAIN_ACTION = "org.obnotra.action.RETURN_TO_MAIN";
		public static final String RETURN_TO_SEAT_ACTION = "org.obnotra.action.RETURN_TO_SEAT";
		public static final String[] DEFAULT_LISTEN_ACTIONS = { EXIT_PROGRAM_ACTION };
	}

	public static class BroadcastReceiverImpl extends BroadcastReceiver {

		/** A new receiver for each screen: it closes the screen it was registered on. */
		public static BroadcastReceiver getDefault() {
			return new BroadcastReceiverImpl();
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (context instanceof Activity) {
				((Activity) context).finish();
			}
		}
	}
}
