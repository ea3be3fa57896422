package eu.erikw;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * Stand-in for the pull-to-refresh list: a pull down at the top of the list sets the state to
 * refreshing and tells the listener; while refreshing the list shows faded, resetHeader() shows
 * it plain again. lastUpdated is the time of the last update.
 */
public class PullToRefreshListView extends ListView {
	public State state = State.PULL_TO_REFRESH;
	public OnRefreshListener onRefreshListener;
	public long lastUpdated;
	private float downY;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void resetHeader() {
		setAlpha(1f);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_UP && state != State.REFRESHING
				&& onRefreshListener != null && event.getY() - downY > getHeight() / 5f
				&& (getChildCount() == 0 || getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= 0)) {
			state = State.REFRESHING;
			setAlpha(0.5f);
			onRefreshListener.onRefresh();
		}
		return super.dispatchTouchEvent(event);
	}

	public enum State {
		PULL_TO_REFRESH, REFRESHING
	}

	public interface OnRefreshListener {
		void onRefresh();
	}
}
