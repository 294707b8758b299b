/*
 * Shows a lock screen over the keyguard. The user sets four cyclic digit wheels to the four-digit
 * code stored in the "password_screen" preferences, then flips a switch to unlock. onCreate loads
 * the stored digits, sends the user to NewPattern when none are stored, and wires the switch so
 * that a match clears the missed-call and new-message markers, sets isLockActivated to false and
 * finishes. While open, the screen shows the date, battery level, SIM state and marker icons, and
 * blocks the back, home, volume, camera and power keys. A call-state listener keeps the screen on
 * during calls and marks a ring as missed while isLockActivated is true.
 */
package com.privovio.screen.lock.briefcase.code;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.privovio.screen.lock.briefcase.code.activities.MyService;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class TestPattern extends Activity  {

	/**
	 * The "password_screen" file: pref is used for reads, and editor, taken from it, for writes.
	 */
	private SharedPreferences pref;
	/**
	 * Stored code digits, read in onCreate from patternCode_1 to patternCode_4. The default of 15
	 * is used when a key is absent, and it lies outside the wheels' 0-9 range, so it marks an
	 * unset code.
	 */
	private int patternCode1, patternCode2, patternCode3,patternCode4;
	/**
	 * Shared by onCreate, onResume, onDestroy, the switch listener and StateListener. Values put
	 * on it are written only when one of them calls commit.
	 */
	private SharedPreferences.Editor editor;
	private TextView myDate, battery_percentage ;
	private ImageView mProgress, signals_info, missed_call, new_sms;
    /**
     * Raw BatteryManager.EXTRA_LEVEL from the last battery broadcast, or 0 if the extra is absent.
     * The receiver shows it directly as a percent.
     */
    private int mProgressStatus=0;

	private AdView adView;
	private InterstitialAd interstitial;
	private AdRequest adRequest;


	private Switch btnSwitch ;
	private TelephonyManager tmManager;
	/**
	 * Created with the activity so that onCreate registers, and onDestroy unregisters, the same
	 * instance.
	 */
	private StateListener phoneStateListener = new StateListener();
	/**
	 * The bundle onCreate first received, passed again when onCreate is rerun by the kill extra or
	 * after a wrong code.
	 */
	private Bundle savedState ;
	


	@Override
	public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Re-added on each focus change as well as in onCreate. Adding a flag that is already set
		// leaves the window unchanged.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);   
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);


	    
	    super.onWindowFocusChanged(hasFocus);
	}	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		savedState = savedInstanceState ; 
		// These flags let the window show over the keyguard, dismiss a non-secure keyguard, and
		// allow locking while the screen is on.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);   
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        
		pref = this.getSharedPreferences("password_screen", Context.MODE_PRIVATE);
		editor = pref.edit();
		
		setContentView(R.layout.activity_test_pattern);
		
		
		
		
		// Each wheel starts at 0. The switch listener later compares the wheel positions with the
		// stored digits.
		initWheel(R.id.passw_1);
		initWheel(R.id.passw_2);
		initWheel(R.id.passw_3);
		initWheel(R.id.passw_4);
		
		
		HomeKeyLocker homeKeyLocker = new HomeKeyLocker();
		homeKeyLocker.lock(this);


		// The interstitial is only loaded here. displayInterstitial shows it from onDestroy when
		// the addShow count is a multiple of 15.
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");


		// Create ad request.
		adRequest = new AdRequest.Builder().build();

		// Begin loading your interstitial.
		interstitial.loadAd(adRequest);

		// Look up the AdView as a resource and load a request.
		adView = this.findViewById(R.id.adView);
		// The same request object feeds both the interstitial and the banner.
		adView.loadAd(adRequest);



		// An intent extra kill equal to 1 is removed, and then onCreate runs once more. Removing
		// the extra first stops the second run from taking this branch again.
		if(getIntent() != null && getIntent().hasExtra("kill")) {
		    if(getIntent().getExtras().getInt("kill") == 1){ 
		        getIntent().removeExtra("kill");
		        this.onCreate(savedState);
		    }
		}

		
        // Any exception from starting the service or registering the call listener is logged, and
        // the lock screen still shows. The one listener is registered again when onCreate reruns.
        try {
		   this.startService(new Intent(this, MyService.class));
		   TelephonyManager telephonyManager;
           telephonyManager = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
           telephonyManager.listen(phoneStateListener,PhoneStateListener.LISTEN_CALL_STATE);
           
	    } catch (Exception e) { Log.e("TestPattern", "call listener or service not started", e); }	
        
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current state as
		// soon as it is registered and draws the icon before any change happens.
		mProgress = findViewById(R.id.battery_info);
		registerReceiver(myBatteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

		myDate = findViewById(R.id.myDate);
		Calendar c = Calendar.getInstance();
			System.out.println("Current time => " + c.getTime());
		// Formatted once here with the default locale. onResume does not refresh the date.
		SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
		String formattedDate = df.format(c.getTime());
		myDate.setText(formattedDate);
		
		battery_percentage = findViewById(R.id.battery_percentage);
		
		signals_info = findViewById(R.id.signals_info);
		new_sms = findViewById(R.id.new_sms_info);
		missed_call = findViewById(R.id.missed_call_info);
		
		tmManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);

		// Marks the lock as shown. StateListener reads this flag to decide whether a ringing call
		// counts as missed, and it is set back to false on unlock and in onDestroy.
		editor.putBoolean("isLockActivated", true);
		editor.commit();
		
		String missedCall ;
		String newMessage ;
		// Both markers default to nnn. Only the exact values newCall and newMessage make the icons
		// visible, and onResume repeats this same check.
		missedCall = pref.getString("missedCall", "nnn");
		newMessage = pref.getString("newMessage", "nnn");

		
		if ("newCall".equals(missedCall)) {
			missed_call.setVisibility(View.VISIBLE);
		}else{
			missed_call.setVisibility(View.INVISIBLE);
		}
		if ("newMessage".equals(newMessage)) {
			new_sms.setVisibility(View.VISIBLE);
		}else{
			new_sms.setVisibility(View.INVISIBLE);
		}
		// Only SIM_STATE_READY counts as having signal. Absent, locked and unknown SIM states all
		// get the no-signal image.
		if (tmManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
			signals_info.setBackground(getResources().getDrawable(R.drawable.sim_signals));
		}else {
			signals_info.setBackground(getResources().getDrawable(R.drawable.sim_no_signals));
		}
		
		patternCode1 = pref.getInt("patternCode_1", 15);
		patternCode2 = pref.getInt("patternCode_2", 15);
		patternCode3 = pref.getInt("patternCode_3", 15);
		patternCode4 = pref.getInt("patternCode_4", 15);


		// No pattern stored yet: let the user create one
		if (patternCode1 == 15) {
			// Only the first digit is tested against the default. finish does not return from
			// onCreate, so the rest of this method still runs for the finishing activity.
			Intent i = new Intent(this,NewPattern.class);
			finish();
			 startActivity(i);
		}
		
		

		
		btnSwitch = findViewById(R.id.btn_switch);
		// The listener acts only when the switch turns on. Turning it off, including the
		// setChecked(false) call below, does nothing.
		btnSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				if (isChecked){
					
					// getCurrentItem is the wheel index, which equals the shown digit because the
					// adapter spans 0-9. For example, a stored code of 4,0,7,2 unlocks only when
					// the wheels read 4,0,7,2 in that order.
					if ( getWheel(R.id.passw_1).getCurrentItem() == patternCode1 &&
							getWheel(R.id.passw_2).getCurrentItem() == patternCode2 &&
							getWheel(R.id.passw_3).getCurrentItem() == patternCode3 &&
							getWheel(R.id.passw_4).getCurrentItem() == patternCode4 
							) {
						
						// Clearing both markers on unlock keeps the icons hidden until a new ring
						// or message sets them again.
						editor.putString("missedCall", "nnn");
						editor.putString("newMessage", "nnn");
					
						// Committed before finish, so isLockActivated is already false when
						// onDestroy runs; onDestroy then writes false again.
						editor.putBoolean("isLockActivated", false);
						editor.commit();
	 				    finish();		
						
					}else {
						// A wrong code flips the switch back and reruns onCreate. That sets the
						// layout again with every wheel at 0, and runs the service, listener and
						// receiver registrations once more.
						buttonView.setChecked(false);
						 onCreate(savedState);
					}
				}
			}
		});


	
		
	}

	/**
	 * Makes a wheel show 0-9, start on 0, wrap from 9 to 0 and back, and animate with an
	 * overshoot. Both listeners are shared by all four wheels.
	 */
	private void initWheel(int id) {
		WheelView wheel = getWheel(id);
		wheel.setViewAdapter(new NumericWheelAdapter(this, 0, 9));
		wheel.setCurrentItem(0);
		wheel.addChangingListener(changedListener);
		wheel.addScrollingListener(scrolledListener);
		wheel.setCyclic(true);
		wheel.setInterpolator(new AnticipateOvershootInterpolator());
	
	}

	private WheelView getWheel(int id) {
		return findViewById(id);
	}
	
	private boolean wheelScrolled = false;

	OnWheelScrollListener scrolledListener = new OnWheelScrollListener() {
		public void onScrollingStarted(WheelView wheel) {
			wheelScrolled = true;
		}
		public void onScrollingFinished(WheelView wheel) {
			wheelScrolled = false;
		}
	};

	
    private OnWheelChangedListener changedListener = new OnWheelChangedListener() {
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {

			
		}
	};
	
	
	
	/**
	 * Maps the level into 17 bands, most of them 6 points wide. It picks a charging_ or battery_
	 * image by charging state and writes the number to battery_percentage.
	 */
	private BroadcastReceiver myBatteryReceiver = new BroadcastReceiver(){
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        String action = intent.getAction();
	        // Guards against intents other than the battery action, since only that action is
	        // registered for this receiver.
	        if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
	            mProgressStatus = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
	            
	            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS,BatteryManager.BATTERY_STATUS_UNKNOWN);

	              
	              // A battery reported as BATTERY_STATUS_FULL while plugged in counts as not
	              // charging and uses the battery_ images.
	              boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING;

	              if (isCharging) {
	            	  	// For example, a level of 50 fails every test up to < 47 and matches < 53,
	            	  	// so charging_9 is used. A level of 4 gives image 1, and 95 or more gives
	            	  	// image 17.
	            	  	if (mProgressStatus < 5) {   
		            		mProgress.setBackgroundResource(R.drawable.charging_1);
		            	}else if (mProgressStatus < 11) {
		            		mProgress.setBackgroundResource(R.drawable.charging_2);
		            	}else if (mProgressStatus < 17) {
		            		mProgress.setBackgroundResource(R.drawable.charging_3);
		            	}else if (mProgressStatus < 23) {
		            		mProgress.setBackgroundResource(R.drawable.charging_4);
		            	}else if (mProgressStatus < 29) {
		            		mProgress.setBackgroundResource(R.drawable.charging_5);
		            	}else if (mProgressStatus < 35) {
		            		mProgress.setBackgroundResource(R.drawable.charging_6);
		            	}else if (mProgressStatus < 41) {
		            		mProgress.setBackgroundResource(R.drawable.charging_7);
		            	}else if (mProgressStatus < 47) {
		            		mProgress.setBackgroundResource(R.drawable.charging_8);
		            	}else if (mProgressStatus < 53) {
		            		mProgress.setBackgroundResource(R.drawable.charging_9);
		            	}else if (mProgressStatus < 59) {
		            		mProgress.setBackgroundResource(R.drawable.charging_10);
		            	}else if (mProgressStatus < 65) {
		            		mProgress.setBackgroundResource(R.drawable.charging_11);
		            	}else if (mProgressStatus < 71) {
		            		mProgress.setBackgroundResource(R.drawable.charging_12);
		            	}else if (mProgressStatus < 77) {
		            		mProgress.setBackgroundResource(R.drawable.charging_13);
		            	}else if (mProgressStatus < 83) {
		            		mProgress.setBackgroundResource(R.drawable.charging_14);
		            	}else if (mProgressStatus < 89) {
		            		mProgress.setBackgroundResource(R.drawable.charging_15);
		            	}else if (mProgressStatus < 95) {
		            		mProgress.setBackgroundResource(R.drawable.charging_16);
		            	}else if (mProgressStatus >= 95) {
		            		mProgress.setBackgroundResource(R.drawable.charging_17);
		            	}
	              }else {
	            	  	// Same thresholds as the charging branch, but with the battery_ images.
	            	  	if (mProgressStatus < 5) {   
		            		mProgress.setBackgroundResource(R.drawable.battery_1);
		            	}else if (mProgressStatus < 11) {
		            		mProgress.setBackgroundResource(R.drawable.battery_2);
		            	}else if (mProgressStatus < 17) {
		            		mProgress.setBackgroundResource(R.drawable.battery_3);
		            	}else if (mProgressStatus < 23) {
		            		mProgress.setBackgroundResource(R.drawable.battery_4);
		            	}else if (mProgressStatus < 29) {
		            		mProgress.setBackgroundResource(R.drawable.battery_5);
		            	}else if (mProgressStatus < 35) {
		            		mProgress.setBackgroundResource(R.drawable.battery_6);
		            	}else if (mProgressStatus < 41) {
		            		mProgress.setBackgroundResource(R.drawable.battery_7);
		            	}else if (mProgressStatus < 47) {
		            		mProgress.setBackgroundResource(R.drawable.battery_8);
		            	}else if (mProgressStatus < 53) {
		            		mProgress.setBackgroundResource(R.drawable.battery_9);
		            	}else if (mProgressStatus < 59) {
		            		mProgress.setBackgroundResource(R.drawable.battery_10);
		            	}else if (mProgressStatus < 65) {
		            		mProgress.setBackgroundResource(R.drawable.battery_11);
		            	}else if (mProgressStatus < 71) {
		            		mProgress.setBackgroundResource(R.drawable.battery_12);
		            	}else if (mProgressStatus < 77) {
		            		mProgress.setBackgroundResource(R.drawable.battery_13);
		            	}else if (mProgressStatus < 83) {
		            		mProgress.setBackgroundResource(R.drawable.battery_14);
		            	}else if (mProgressStatus < 89) {
		            		mProgress.setBackgroundResource(R.drawable.battery_15);
		            	}else if (mProgressStatus < 95) {
		            		mProgress.setBackgroundResource(R.drawable.battery_16);
		            	}else if (mProgressStatus >= 95) {
		            		mProgress.setBackgroundResource(R.drawable.battery_17);
		            	}
	            	 
	              }
	            	

	            // Shown as the raw level with a percent sign, for example 50%.
	            battery_percentage.setText(mProgressStatus+"%");
	            
	            
	        }
	    }
	};

	
	/**
	 * Does nothing if the ad has not finished loading.
	 */
	public void displayInterstitial() {
		// If ad is loaded, show Interstitial else show nothing.
		if (interstitial.isLoaded()) {
			interstitial.show();
		}

	}
	
	 @Override
	    public void onBackPressed() {
	        //do nothing.
	    }
	    
	    /**
	     * HOME is consumed here; other keys go on to onKeyDown.
	     */
	    public boolean dispatchKeyEvent(KeyEvent event)
	    {
	            boolean mReturn = false;
	            if(event.getKeyCode() == KeyEvent.KEYCODE_HOME){
	                	Log.i("this is home pressed 4","this is home pressed 4");
	        			mReturn = true;
	            }

	            // When the key is HOME, the short-circuit skips the super call, so the event never
	            // reaches onKeyDown.
	            return mReturn || super.dispatchKeyEvent(event);
	    }

	    public boolean onKeyDown(int keyCode, KeyEvent event){
	        // Returning true consumes these keys. Any other key returns false without calling
	        // super.
	        if( (keyCode == KeyEvent.KEYCODE_VOLUME_UP)|| (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) || (keyCode == KeyEvent.KEYCODE_CAMERA) 
	                        || (keyCode == KeyEvent.KEYCODE_POWER)){
	                return true;
	        }else  if(keyCode == KeyEvent.KEYCODE_HOME){
                Log.i("this is home pressed 3","this is home pressed 3");
                return true;
	    	}else
	        {
	                return false;
	        }

	    }
	    
	    
	
	@Override
	public void onDestroy() {

		// Cleared first so that a later ring is not treated as missed. The call listener is then
		// removed and the battery receiver unregistered, matching the registrations made in
		// onCreate.
		editor.putBoolean("isLockActivated", false);
		editor.commit();
		tmManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		unregisterReceiver(myBatteryReceiver);

		// Counts destroys, starting at 1. On the 15th destroy addShow is 15, 15 % 15 is 0, and the
		// interstitial is shown; the stored value then becomes 16.
		int addShow = pref.getInt("addShow", 1);
		// Show the interstitial on every 15th unlock
		if (addShow % 15 == 0) {
			displayInterstitial();
		}
		
		
		
		// A fresh editor on the same preferences file writes the counter.
		SharedPreferences.Editor editor1 = pref.edit();
		editor1.putInt("addShow", addShow+1);
		editor1.commit();
		super.onDestroy();
	}



	@Override
	public void onResume(){

		HomeKeyLocker homeKeyLocker = new HomeKeyLocker();
		homeKeyLocker.lock(this);

		// Clears keep-screen-on, which StateListener sets during ringing and off-hook calls.
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// Not committed here. It is written by the next commit on editor, such as in
		// StateListener, the switch listener or onDestroy.
		editor.putBoolean("isLockActivated", true);

		String missedCall ;
		String newMessage ;

		missedCall = pref.getString("missedCall", "nnn");
		newMessage = pref.getString("newMessage", "nnn");

		if ("newCall".equals(missedCall)) {
			missed_call.setVisibility(View.VISIBLE);
		}else{
			missed_call.setVisibility(View.INVISIBLE);
		}
		if ("newMessage".equals(newMessage)) {
			new_sms.setVisibility(View.VISIBLE);
		}else{
			new_sms.setVisibility(View.INVISIBLE);
		}
		if (tmManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
			signals_info.setBackground(getResources().getDrawable(R.drawable.sim_signals));
		}else {
			signals_info.setBackground(getResources().getDrawable(R.drawable.sim_no_signals));
		}


		if (!adView.isShown()) {
			Log.i("adView is running : false","adView is running : false");
			adView.resume();
		}

		super.onResume();
	}
	
	
	@Override
	public void onPause(){
			
		if (adView.isShown()) {
			Log.i("adView is running : true","adView is running : true");
			adView.pause();
		}


		super.onPause();

	}
	
	
	/**
	 * Takes a View, so it can act as a click handler from the layout. It finishes the lock screen
	 * and opens UpdatePattern, which checks the current code before opening NewPattern.
	 */
	public void changePattern(View v){
		
		Intent i = new Intent(this,UpdatePattern.class);
		finish();
		 startActivity(i);
	
	}

	
	/**
	 * Registered in onCreate and removed in onDestroy. On each call-state change it updates the
	 * window flags and the missedCall marker.
	 */
	class StateListener extends PhoneStateListener{
		   @Override
		   public void onCallStateChanged(int state,String incomingNumber){
		      super.onCallStateChanged(state, incomingNumber);
		      switch(state){
		         case TelephonyManager.CALL_STATE_IDLE:
		        	// With the call back at idle, keep-screen-on is removed.
		        	TestPattern.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		        	break;
		         case TelephonyManager.CALL_STATE_OFFHOOK:


		        	// An answered or outgoing call keeps the screen on and clears the missed-call
		        	// marker, so a ring that is then answered does not show as missed.
		        	TestPattern.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		            editor.putString("missedCall", "nnn");
		        	editor.commit();
	     
		            System.out.println("call Activity off hook");
		            break;
		         case TelephonyManager.CALL_STATE_RINGING:
		        		TestPattern.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
  	        	 Log.i("this is new call ...","this is new call ...");
 
		        	// A ring counts as missed only while the lock is marked active. The default of
		        	// false covers a missing key.
		        	boolean isLockActivated = pref.getBoolean("isLockActivated", false);
					if (isLockActivated) {
						
						editor.putString("missedCall", "newCall");
						editor.commit();
					}
		        	
		        	break;
		         }
		      
		      }
		}
	
}
