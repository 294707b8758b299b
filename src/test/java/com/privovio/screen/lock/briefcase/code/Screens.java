package com.privovio.screen.lock.briefcase.code;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;

import kankan.wheel.widget.WheelView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What the tests do on the screens as a user would: dial the wheels, press the buttons.
 */
final class Screens {

	static final int[] WHEELS = {R.id.passw_1, R.id.passw_2, R.id.passw_3, R.id.passw_4};

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("password_screen", Context.MODE_PRIVATE);
	}

	static void storeCode(int... digits) {
		SharedPreferences.Editor editor = prefs().edit();
		for (int i = 0; i < 4; i++) {
			editor.putInt("patternCode_" + (i + 1), digits[i]);
		}
		editor.commit();
	}

	static <T extends Activity> T launch(Class<T> type) {
		return Robolectric.buildActivity(type).setup().get();
	}

	/** Lets the wheels' opening spin and any posted work finish. */
	static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
	}

	static WheelView wheel(Activity activity, int index) {
		return activity.findViewById(WHEELS[index]);
	}

	static void dial(Activity activity, int... digits) {
		settle();
		for (int i = 0; i < 4; i++) {
			wheel(activity, i).setCurrentItem(digits[i]);
		}
	}

	static void click(Activity activity, int text) {
		ArrayList<View> found = new ArrayList<>();
		activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	/** The class name of the screen that activity opened last, or null. */
	static String opened(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return intent == null ? null : intent.getComponent().getClassName();
	}
}
