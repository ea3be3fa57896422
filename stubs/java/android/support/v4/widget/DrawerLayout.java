package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.List;

/**
 * Stand-in for the support library's DrawerLayout: its first child is the content, its second the
 * drawer, which d(gravity) shows above the content and e(drawer) hides, telling the listeners.
 */
public class DrawerLayout extends FrameLayout {
	/** The drawer listener; f holds every listener that is told. */
	public s e;
	public List<s> f;

	public DrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDrawerShadow(int resId, int gravity) {
	}

	public final View drawer() {
		return getChildAt(1);
	}

	public final boolean isOpen() {
		return drawer().getVisibility() == View.VISIBLE;
	}

	public void d(int gravity) {
		drawer().setVisibility(View.VISIBLE);
		if (f != null) {
			for (s listener : f) {
				listener.a(drawer());
			}
		}
	}

	public void e(View drawer) {
		drawer.setVisibility(View.GONE);
		if (f != null) {
			for (s listener : f) {
				listener.b(drawer);
			}
		}
	}
}
