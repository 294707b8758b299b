package com.privovio.screen.lock.briefcase.code;

import static com.privovio.screen.lock.briefcase.code.Screens.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import kankan.wheel.widget.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Setting, confirming and changing the code.
 */
@RunWith(RobolectricTestRunner.class)
public class PatternTest {

	// Turns a wheel by a finger moving up (items > 0) or down.
	private static void drag(WheelView wheel, int items) {
		float y = wheel.getHeight() / 2f;
		float to = y - items * wheel.getHeight() / 3f;
		long now = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, to, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, to, 0));
	}

	@Test
	public void firstRunSetsTheCode() {
		TestPattern lock = launch(TestPattern.class);
		assertEquals(NewPattern.class.getName(), opened(lock));

		NewPattern screen = launch(NewPattern.class);
		dial(screen, 9, 0, 4, 7);
		drag(wheel(screen, 0), 1);
		drag(wheel(screen, 1), -1);
		drag(wheel(screen, 2), 2);
		click(screen, R.string.next);

		assertEquals(0, prefs().getInt("patternCode_1", 15));
		assertEquals(9, prefs().getInt("patternCode_2", 15));
		assertEquals(6, prefs().getInt("patternCode_3", 15));
		assertEquals(7, prefs().getInt("patternCode_4", 15));
		assertEquals(ConfirmPattern.class.getName(), opened(screen));

		NewPattern again = launch(NewPattern.class);
		click(again, R.string.back);
		assertEquals(TestPattern.class.getName(), opened(again));
	}

	@Test
	public void confirmingTakesOnlyTheStoredCode() {
		asksForTheStoredCode(ConfirmPattern.class, TestPattern.class, NewPattern.class);
	}

	@Test
	public void changingAsksForTheCurrentCode() {
		storeCode(1, 2, 3, 4);
		TestPattern lock = launch(TestPattern.class);
		click(lock, R.string.change_code);
		assertEquals(UpdatePattern.class.getName(), opened(lock));
		asksForTheStoredCode(UpdatePattern.class, NewPattern.class, TestPattern.class);
	}

	// A wrong code shows the error and opens nothing; the stored one opens next; Back opens back.
	private static void asksForTheStoredCode(Class<? extends Activity> type, Class<?> next, Class<?> back) {
		storeCode(1, 2, 3, 4);
		Activity screen = launch(type);
		View error = screen.findViewById(R.id.error_message);
		assertNotEquals(View.VISIBLE, error.getVisibility());

		dial(screen, 1, 2, 3, 5);
		click(screen, R.string.next);
		assertEquals(View.VISIBLE, error.getVisibility());
		assertNull(opened(screen));

		dial(screen, 1, 2, 3, 4);
		click(screen, R.string.next);
		assertEquals(next.getName(), opened(screen));

		Activity again = launch(type);
		click(again, R.string.back);
		assertEquals(back.getName(), opened(again));
	}
}
