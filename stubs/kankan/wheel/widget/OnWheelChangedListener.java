// Replaces the kankan wheel widget, a library that no registry here serves.
package kankan.wheel.widget;

/**
 * Told of every change of a wheel's current item.
 */
public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
