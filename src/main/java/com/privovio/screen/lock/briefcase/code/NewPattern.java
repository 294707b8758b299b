/*
 * Lets the user pick a new four-digit code on four spinning digit wheels and saves it to the
 * "password_screen" preferences. It then hands over to ConfirmPattern, which asks for the code
 * again. onCreate shows the window over the keyguard, fills and shuffles the wheels, starts
 * MyService, subscribes to call-state changes and creates the editor that nextButton uses. Back,
 * Home, volume, power and camera keys are swallowed, and prevButton leaves for TestPattern without
 * saving.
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

import com.privovio.screen.lock.briefcase.code.activities.MyService;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class NewPattern extends Activity {

	/**
	 * Created once in onCreate and reused by nextButton; nothing reaches the file until commit.
	 */
	private SharedPreferences.Editor editor;
	private boolean wheelScrolled = false;
	private StateListener phoneStateListener = new StateListener();

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		// Repeats the flags from onCreate on each focus change; addFlags only ORs bits in, so a
		// repeat has no further effect.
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

		setContentView(R.layout.activity_new_pattern);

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

		// Failures here are logged and passed over so that the editor below is still created;
		// nextButton needs it.
		try {
			startService(new Intent(NewPattern.this, MyService.class));

			TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
			telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

		} catch (Exception e) {
			Log.e("NewPattern", "call listener or service not started", e);
		}

		editor = getSharedPreferences("password_screen", MODE_PRIVATE).edit();
	}

	private void initWheel(int id) {
		WheelView wheel = getWheel(id);
		wheel.setViewAdapter(new NumericWheelAdapter(this, 0, 9));
		// This random start, shifted by mixWheel's scroll, is the digit saved if the user leaves
		// the wheel untouched.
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
		// Random offset of -25 to 24 items over 2000 ms; on a cyclic ten-digit wheel only the
		// offset modulo 10 moves the digit, so -13 lands where +7 would.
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

		// True for Home stops it reaching the views and onKeyDown; all other keys take the default
		// dispatch.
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
	 * Saves each wheel's current index, which equals its digit, with no check, so repeats such as
	 * 0-0-0-0 are accepted.
	 */
	public void nextButton(View v) {

		int codeCurrent1 = getWheel(R.id.passw_1).getCurrentItem();
		int codeCurrent2 = getWheel(R.id.passw_2).getCurrentItem();
		int codeCurrent3 = getWheel(R.id.passw_3).getCurrentItem();
		int codeCurrent4 = getWheel(R.id.passw_4).getCurrentItem();


		editor.putInt("patternCode_1", codeCurrent1);
		editor.putInt("patternCode_2", codeCurrent2);
		editor.putInt("patternCode_3", codeCurrent3);
		editor.putInt("patternCode_4", codeCurrent4);

		// commit writes synchronously, so the four digits are stored before ConfirmPattern reads
		// them in its onCreate.
		editor.commit();

		Intent i = new Intent(NewPattern.this, ConfirmPattern.class);

		// Finishing first keeps this screen off the back stack while the finishing activity still
		// starts ConfirmPattern.
		finish();
		startActivity(i);
	}

	public void prevButton(View v) {

		// Nothing is written on this path, because the putInt calls only run in nextButton.
		Intent i = new Intent(NewPattern.this, TestPattern.class);

		finish();
		startActivity(i);
	}


	/**
	 * Ringing keeps the screen on and stores newCall under missedCall, off-hook overwrites that
	 * key with another marker, and idle clears keep-screen-on.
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
