package com.privovio.screen.lock.briefcase.code.activities;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.privovio.screen.lock.briefcase.code.TestPattern;

/**
 * Started by every screen. It brings the lock screen up each time the screen goes off.
 */
public class MyService extends Service {

	// ACTION_SCREEN_OFF reaches only receivers registered at run time, so it is registered here,
	// once for the life of the service.
	private BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Intent i = new Intent(context, TestPattern.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(screenOffReceiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
