package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Stand-in for the support library's ViewPager: one page at a time, made by its adapter; a
 * horizontal swipe moves one page, and the cy listener hears of each change.
 */
public class ViewPager extends FrameLayout {
	private PagerAdapter adapter;
	private cy listener;
	private int current = -1;
	private Object page;
	private final GestureDetector swipes;

	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		swipes = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent down, MotionEvent up, float velocityX, float velocityY) {
				if (Math.abs(velocityX) <= Math.abs(velocityY)) {
					return false;
				}
				setCurrentItem(current + (velocityX < 0 ? 1 : -1));
				return true;
			}
		});
	}

	public void setAdapter(PagerAdapter adapter) {
		if (this.adapter != null && page != null) {
			this.adapter.destroyItem(this, current, page);
		}
		this.adapter = adapter;
		page = null;
		current = -1;
	}

	public void setOnPageChangeListener(cy listener) {
		this.listener = listener;
	}

	public int getCurrentItem() {
		return current;
	}

	public void setCurrentItem(int item) {
		if (adapter == null || item < 0 || item >= adapter.getCount() || item == current) {
			return;
		}
		if (page != null) {
			adapter.destroyItem(this, current, page);
		}
		current = item;
		page = adapter.instantiateItem(this, item);
		if (listener != null) {
			listener.a(item);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		swipes.onTouchEvent(event);
		return super.dispatchTouchEvent(event);
	}
}
