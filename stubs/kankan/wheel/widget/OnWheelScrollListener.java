// Replaces the kankan wheel widget, a library that no registry here serves.
package kankan.wheel.widget;

/**
 * Told when a drag or a scroll of a wheel starts and when it finishes.
 */
public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
