/*
 * Marks a pending message in the shared "password_screen" preferences whenever its broadcast
 * arrives while the lock is activated.
 */
package com.privovio.screen.lock.briefcase.code;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class SmsReceiver extends BroadcastReceiver {

	private SharedPreferences pref;

	@Override
	public void onReceive(Context context, Intent intent) {

		SharedPreferences.Editor editor = context.getSharedPreferences("password_screen", Context.MODE_PRIVATE).edit();
		pref = context.getSharedPreferences("password_screen", Context.MODE_PRIVATE);
		boolean isLockActivated = pref.getBoolean("isLockActivated", false);

		// A missing isLockActivated reads as false, so nothing is written until that flag is set.
		if (isLockActivated) {
			editor.putString("newMessage", "newMessage");
			editor.commit();
		}

	}
}
