/*
 * Asks for the current four-digit code on four cyclic wheels before the user may set a new one.
 * onCreate sets the layout, starts each wheel on a random digit and spins it by a random amount,
 * then loads the stored digits from the "password_screen" preferences. nextButton finishes and
 * opens NewPattern only when every wheel matches; otherwise it shows the error text. prevButton
 * returns to TestPattern. Like the lock screen, it shows over the keyguard, blocks the back, home,
 * volume, camera and power keys, and listens to call state to update the missedCall marker.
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

public class UpdatePattern extends Activity {

	private TextView error;
	/**
	 * Stored digits. The default of 15 for a missing key can never equal a wheel value of 0-9, so
	 * nextButton always shows the error when no code is saved.
	 */
	private int patternCode1, patternCode2, patternCode3,patternCode4;
	/**
	 * Kept as a field so that onDestroy unregisters the same instance that onCreate registered.
	 */
	private StateListener phoneStateListener = new StateListener();


	@Override
	public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);   
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);

	    super.onWindowFocusChanged(hasFocus);
	}	
	
	private SharedPreferences pref;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The same window flags that onWindowFocusChanged adds, set here before the layout is
		// built.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);   
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);

		setContentView(R.layout.activity_update_pattern);
		
		
		initWheel(R.id.passw_1);
		initWheel(R.id.passw_2);
		initWheel(R.id.passw_3);
		initWheel(R.id.passw_4);
		
		// Runs after initWheel, so each spin starts from the random digit initWheel chose.
		mixWheel(R.id.passw_1);
		mixWheel(R.id.passw_2);
		mixWheel(R.id.passw_3);
		mixWheel(R.id.passw_4);
		
		
		HomeKeyLocker homeKeyLocker = new HomeKeyLocker();
		homeKeyLocker.lock(this);

        try {
		   this.startService(new Intent(this, MyService.class));
		   TelephonyManager telephonyManager;
           telephonyManager = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
           telephonyManager.listen(phoneStateListener,PhoneStateListener.LISTEN_CALL_STATE);
    
	    }catch (Exception e){ Log.e("UpdatePattern", "call listener or service not started", e); }
		

	    error = findViewById(R.id.error_message);

	    // Loaded once per onCreate, so a code changed elsewhere while this activity is alive is
	    // not seen.
	    pref = this.getSharedPreferences("password_screen", Context.MODE_PRIVATE);
	   
		
	    patternCode1 = pref.getInt("patternCode_1", 15);
		patternCode2 = pref.getInt("patternCode_2", 15);
		patternCode3 = pref.getInt("patternCode_3", 15);
		patternCode4 = pref.getInt("patternCode_4", 15);
		
		
	}
	
	private void initWheel(int id) {
		
		WheelView wheel = getWheel(id);
		wheel.setViewAdapter(new NumericWheelAdapter(this, 0, 9));
		// Math.random() * 10 is below 10, so the cast gives 0-9 inclusive, a valid index for the
		// 0-9 adapter.
		wheel.setCurrentItem((int) (Math.random() * 10));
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
	
	// Spin the wheel by a random amount so it does not start at a predictable position
	private void mixWheel(int id) {
		WheelView wheel = getWheel(id);
		// The offset is -25 to 24 items over 2000 ms, and because the wheel is cyclic any offset
		// lands on a valid digit. For example, a random value of 0.9 gives 45 - 25 = 20 items
		// forward.
		wheel.scroll(-25 + (int) (Math.random() * 50), 2000);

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

	            // For HOME the short-circuit skips the super call, so only other keys reach
	            // onKeyDown.
	            return mReturn || super.dispatchKeyEvent(event);
	    }

	    public boolean onKeyDown(int keyCode, KeyEvent event){
	        // The listed keys are consumed and do nothing. All other keys return false without
	        // calling super.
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
	
	
	/**
	 * Removes the call listener registered in onCreate. No receiver is registered in this class.
	 */
	@Override
	public void onDestroy(){
		((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		super.onDestroy();
	}
	

	@Override
	public void onResume(){

		HomeKeyLocker homeKeyLocker = new HomeKeyLocker();
		homeKeyLocker.lock(this);

		Log.i("this is home pressed 5","this is home pressed 5");

		super.onResume();
	}
	
	
	@Override
	public void onPause(){

		Log.i("this is home pressed 5","this is home pressed 5");

		super.onPause();

	}

	
	
	public void nextButton(View v){
		
		
		
		// The index equals the shown digit because each adapter spans 0-9.
		int codeCurrent1 = getWheel(R.id.passw_1).getCurrentItem();
		int codeCurrent2 = getWheel(R.id.passw_2).getCurrentItem();
		int codeCurrent3 = getWheel(R.id.passw_3).getCurrentItem();
		int codeCurrent4 = getWheel(R.id.passw_4).getCurrentItem();
		
		
		// A mismatch leaves the wheels where they are and only makes the error visible. A later
		// match finishes the activity instead of hiding the error.
		if (patternCode1 == codeCurrent1 &&
			patternCode2 == codeCurrent2 &&
			patternCode3 == codeCurrent3 &&
			patternCode4 == codeCurrent4) {
			Intent i = new Intent(this,NewPattern.class);
			finish();
			 startActivity(i);

		}else {
			error.setVisibility(View.VISIBLE);
		}
		
	}
	
	public void prevButton(View v){
		
		// Returns to the lock screen by starting a fresh TestPattern, which runs its own onCreate
		// checks.
		Intent i = new Intent(this,TestPattern.class);
		finish();
		 startActivity(i);
		 
	}
	
	/**
	 * Unlike the lock screen's listener, this one marks every ring as missed without checking
	 * isLockActivated. On off-hook it only clears the marker and does not keep the screen on.
	 */
	class StateListener extends PhoneStateListener{
		   @Override
		   public void onCallStateChanged(int state,String incomingNumber){
		      super.onCallStateChanged(state, incomingNumber);
		      switch(state){
		         case TelephonyManager.CALL_STATE_IDLE:
		        	UpdatePattern.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		        	break;
		         case TelephonyManager.CALL_STATE_OFFHOOK:

					// Each case opens its own editor on the same preferences file, since this
					// class keeps no editor field.
					SharedPreferences.Editor editor = UpdatePattern.this.getSharedPreferences("password_screen", MODE_PRIVATE).edit();
	            	editor.putString("missedCall", "nnn");
	        		editor.commit();
	            
		            System.out.println("call Activity off hook");      
		            break;
		         case TelephonyManager.CALL_STATE_RINGING:
			        	UpdatePattern.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	        		 Log.i("this is new call ...","this is new call ...");
	        		SharedPreferences.Editor	editor2 = UpdatePattern.this.getSharedPreferences("password_screen", MODE_PRIVATE).edit();
	        		editor2.putString("missedCall", "newCall");
	        		editor2.commit();

		        	break;
		         }
		      
		      }
		}
}
