/*
 * Checks a four-digit code entered on four spinning digit wheels against the code saved in the
 * "password_screen" preferences. On a match it moves on to TestPattern, and prevButton goes back
 * to NewPattern. onCreate sets the window to show over the keyguard, fills and shuffles the
 * wheels, starts MyService, subscribes to call-state changes and loads the saved digits. Back,
 * Home, volume, power and camera keys are swallowed while the screen is shown.
 */
package com.privovio.screen.lock.briefcase.code;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.TextView;

import com.privovio.screen.lock.briefcase.code.activities.MyService;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class ConfirmPattern extends Activity {

	private SharedPreferences pref;
	/**
	 * Saved digits loaded in onCreate; each is 0 to 9 once NewPattern has stored a code, otherwise
	 * 15.
	 */
	private int patternCode1;
	private int patternCode2;
	private int patternCode3;
	private int patternCode4;
	private TextView error;
	private boolean wheelScrolled = false;
	private StateListener phoneStateListener = new StateListener();

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		// Repeats the flags already set in onCreate on every focus change; addFlags only ORs bits
		// in, so adding them again changes nothing if they are still set.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);

		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);

		setContentView(R.layout.activity_confirm_pattern);

		initWheel(R.id.passw_1);
		initWheel(R.id.passw_2);
		initWheel(R.id.passw_3);
		initWheel(R.id.passw_4);

		mixWheel(R.id.passw_1);
		mixWheel(R.id.passw_2);
		mixWheel(R.id.passw_3);
		mixWheel(R.id.passw_4);

		HomeKeyLocker homeKeyLocker = new HomeKeyLocker();
		homeKeyLocker.lock(this);

		// A failure starting the service or registering for call state is logged, and the rest of
		// onCreate still runs and the saved code is still loaded.
		try {
			startService(new Intent(ConfirmPattern.this, MyService.class));

			TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
			telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

		} catch (Exception e) {
			Log.e("ConfirmPattern", "call listener or service not started", e);
		}

		error = findViewById(R.id.error_message);

		// With no saved code the default 15 lies outside the wheels' range of 0 to 9, so
		// nextButton can never match and always shows the error until NewPattern has stored a
		// code.
		pref = getSharedPreferences("password_screen", Context.MODE_PRIVATE);
		patternCode1 = pref.getInt("patternCode_1", 15);
		patternCode2 = pref.getInt("patternCode_2", 15);
		patternCode3 = pref.getInt("patternCode_3", 15);
		patternCode4 = pref.getInt("patternCode_4", 15);

	}

	private void initWheel(int id) {
		WheelView wheel = getWheel(id);
		// The numeric adapter spans 0 to 9, so getCurrentItem returns the digit itself; the start
		// index is Math.random()*10 truncated to 0..9.
		wheel.setViewAdapter(new NumericWheelAdapter(this, 0, 9));
		wheel.setCurrentItem((int) (Math.random() * 10));

		wheel.addChangingListener(changedListener);
		wheel.addScrollingListener(scrolledListener);

		wheel.setCyclic(true);
		wheel.setInterpolator(new AnticipateOvershootInterpolator());
	}

	private WheelView getWheel(int id) {
		return findViewById(id);
	}

	private void mixWheel(int id) {
		WheelView wheel = getWheel(id);
		// Scrolls a random -25 to 24 items over 2000 ms: Math.random()*50 truncates to 0..49,
		// minus 25; for example 0.73 gives 36-25 = 11 items, which on a cyclic ten-digit wheel
		// ends one digit past the start.
		wheel.scroll(-25 + (int) (Math.random() * 50), 2000);
	}

	@Override
	public void onBackPressed() {
		// Do Nothing
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Home is reported as handled here; other keys go on to onKeyDown
		boolean is_home_pressed = false;

		if ((event.getKeyCode() == KeyEvent.KEYCODE_POWER) || (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN)){

		}else{
			if(event.getKeyCode()==KeyEvent.KEYCODE_POWER){

			}
			else{

				if(event.getKeyCode()==KeyEvent.KEYCODE_HOME){

					Log.i("this is home pressed 4","this is home pressed 4");

					is_home_pressed = true;
				}
			}
		}

		// Returning true for Home keeps it away from the views and onKeyDown; every other key,
		// power and volume down included, takes the default dispatch.
		return is_home_pressed || super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// consume volume, power and camera keys

		if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) || (keyCode == KeyEvent.KEYCODE_POWER) || (keyCode == KeyEvent.KEYCODE_VOLUME_UP) || (keyCode == KeyEvent.KEYCODE_CAMERA)) {
			return true;
		}

		if(keyCode == KeyEvent.KEYCODE_HOME){

			Log.i("this is home pressed 3","this is home pressed 3");

			return true;
		}

		// false leaves any other key to its default handling.
		return false;
	}

	@Override
	public void onDestroy() {
		((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		super.onDestroy();
	}

	@Override
	public void onResume() {

		HomeKeyLocker homeKeyLocker = new HomeKeyLocker();
		homeKeyLocker.lock(this);

		Log.i("this is home pressed 5","this is home pressed 5");

		super.onResume();
	}

	@Override
	public void onPause() {
		Log.i("this is home pressed 5","this is home pressed 5");

		super.onPause();
	}
	

	OnWheelScrollListener scrolledListener = new OnWheelScrollListener() {
		public void onScrollingStarted(WheelView wheel) {
			wheelScrolled = true;
		}

		public void onScrollingFinished(WheelView wheel) {
			wheelScrolled = false;
		}
	};

	// Wheel changed listener
	private OnWheelChangedListener changedListener = new OnWheelChangedListener() {
		public void onChanged(WheelView wheel, int oldValue, int newValue) {

		}
	};
	
	/**
	 * Compares all four wheel digits with the saved code; one differing digit, e.g. wheels 4-0-7-3
	 * against saved 4-0-7-2, shows the error and leaves the wheels where they are.
	 */
	public void nextButton(View v) {

		int codeCurrent1 = getWheel(R.id.passw_1).getCurrentItem();
		int codeCurrent2 = getWheel(R.id.passw_2).getCurrentItem();
		int codeCurrent3 = getWheel(R.id.passw_3).getCurrentItem();
		int codeCurrent4 = getWheel(R.id.passw_4).getCurrentItem();

		if ((patternCode1 == codeCurrent1) && (patternCode2 == codeCurrent2) && (patternCode3 == codeCurrent3) && (patternCode4 == codeCurrent4)) {

			Intent i = new Intent(ConfirmPattern.this, TestPattern.class);

			// Finishing before the start keeps this screen off the back stack; a finishing
			// activity can still start the next one.
			finish();
			startActivity(i);

		} else {
			error.setVisibility(View.VISIBLE);
		}

	}

	public void prevButton(View v) {
		
		Intent i = new Intent(ConfirmPattern.this, NewPattern.class);

		finish();
		startActivity(i);

	}

	/**
	 * Ringing keeps the screen on and stores newCall under missedCall, off-hook overwrites that
	 * key with another marker, and idle clears keep-screen-on again; each commit writes
	 * synchronously.
	 */
	class StateListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:

				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

				Log.i("this is new call ...", "this is new call ...");

				SharedPreferences.Editor editor = getSharedPreferences("password_screen", MODE_PRIVATE).edit();
				editor.putString("missedCall", "newCall");
				editor.commit();

				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				SharedPreferences.Editor editor2 = getSharedPreferences("password_screen", MODE_PRIVATE).edit();
				editor2.putString("missedCall", "nnn");
				editor2.commit();

				System.out.println("call Activity off hook");

				break;
			case TelephonyManager.CALL_STATE_IDLE:
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

				break;

			}
		}
	};
}
