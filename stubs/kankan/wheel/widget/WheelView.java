// Replaces the kankan wheel widget, a library that no registry here serves: a small working wheel
// that shows its current item between its neighbours, is turned by a vertical drag or by scroll()
// and settles on the nearest item.
package kankan.wheel.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class WheelView extends View {

	private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int itemHeight;

	private NumericWheelAdapter adapter;
	private int currentItem;
	private boolean cyclic;
	private Interpolator interpolator;
	private ValueAnimator animator;
	// How far, in items, the wheel is turned away from currentItem while it moves.
	private float offset;
	private float lastY;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		itemHeight = (int) (40 * density);
		paint.setTextSize(28 * density);
		paint.setTextAlign(Paint.Align.CENTER);
		setBackgroundColor(Color.WHITE);
	}

	public void setViewAdapter(NumericWheelAdapter adapter) {
		this.adapter = adapter;
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
	}

	public void setInterpolator(Interpolator interpolator) {
		this.interpolator = interpolator;
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * A cyclic wheel wraps the index (10 is 0, -1 is 9); any other keeps it within its items.
	 */
	public void setCurrentItem(int index) {
		int count = adapter.getItemsCount();
		int old = currentItem;
		currentItem = cyclic ? wrap(index) : Math.max(0, Math.min(index, count - 1));
		if (currentItem != old) {
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
		}
		invalidate();
	}

	/**
	 * Turns the wheel by itemsToScroll items over time ms, with the interpolator that was set.
	 */
	public void scroll(int itemsToScroll, int time) {
		if (animator != null) {
			animator.cancel();
		}
		float start = currentItem + offset;
		animator = ValueAnimator.ofFloat(start, start + itemsToScroll);
		animator.setDuration(time);
		animator.setInterpolator(interpolator);
		animator.addUpdateListener(a -> turnTo((Float) a.getAnimatedValue()));
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator a) {
				finishScrolling();
			}
		});
		startScrolling();
		animator.start();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (animator != null) {
				animator.cancel();
			}
			lastY = event.getY();
			startScrolling();
			break;
		case MotionEvent.ACTION_MOVE:
			// A finger moving up brings the next items up.
			turnTo(currentItem + offset + (lastY - event.getY()) / itemHeight);
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			finishScrolling();
			break;
		}
		return true;
	}

	// Shows the wheel at a position counted in items; the current item is the nearest one.
	private void turnTo(float position) {
		if (!cyclic) {
			position = Math.max(0, Math.min(position, adapter.getItemsCount() - 1));
		}
		int nearest = Math.round(position);
		offset = position - nearest;
		setCurrentItem(nearest);
	}

	private int wrap(int index) {
		int count = adapter.getItemsCount();
		return ((index % count) + count) % count;
	}

	private void startScrolling() {
		for (OnWheelScrollListener listener : scrollingListeners) {
			listener.onScrollingStarted(this);
		}
	}

	private void finishScrolling() {
		offset = 0;
		invalidate();
		for (OnWheelScrollListener listener : scrollingListeners) {
			listener.onScrollingFinished(this);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(3 * itemHeight, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = adapter.getItemsCount();
		float center = getHeight() / 2f - offset * itemHeight - (paint.descent() + paint.ascent()) / 2;
		for (int i = -1; i <= 1; i++) {
			int item = cyclic ? wrap(currentItem + i) : currentItem + i;
			if (item >= 0 && item < count) {
				paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
				canvas.drawText(adapter.getItemText(item).toString(), getWidth() / 2f, center + i * itemHeight, paint);
			}
		}
	}
}
