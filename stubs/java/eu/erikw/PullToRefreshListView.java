package eu.erikw;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * Stand-in for the pull-to-refresh list: a pull down at the top of the list sets the state b to
 * refreshing and tells the listener c; while refreshing the list shows faded, a() shows it plain
 * again. a_3 is the time of the last update.
 */
public class PullToRefreshListView extends ListView {
	public h b = h.a;
	public d c;
	public long a_3;
	private float downY;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void a() {
		setAlpha(1f);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_UP && b != h.c && c != null
				&& event.getY() - downY > getHeight() / 5f
				&& (getChildCount() == 0 || getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= 0)) {
			b = h.c;
			setAlpha(0.5f);
			c.a();
		}
		return super.dispatchTouchEvent(event);
	}
}
