package com.privovio.screen.lock.briefcase.code;

import android.app.Activity;

/**
 * Holds the Home key on a screen by pinning its task: the platform's lock task mode keeps Home and
 * Recents from leaving it.
 */
public class HomeKeyLocker {

	public void lock(Activity activity) {
		activity.startLockTask();
	}
}
