package android.support.v7.a;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.s;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;

/**
 * Stand-in for the support library's drawer toggle under its obfuscated name: the toolbar's
 * navigation button opens and closes the drawer. a is the indicator shown, b whether the toggle
 * handles the home button, c whether a custom indicator is set.
 */
public class d implements s {
	public Drawable a;
	public boolean b = true;
	public boolean c;
	private final Activity activity;
	private final DrawerLayout layout;
	private final Toolbar toolbar;

	public d(Activity activity, DrawerLayout layout, Toolbar toolbar) {
		this.activity = activity;
		this.layout = layout;
		this.toolbar = toolbar;
		a = c();
		toolbar.a(v -> b());
	}

	/** Shows the indicator on the toolbar. */
	public void a() {
		toolbar.setNavigationIcon(a);
	}

	public void b() {
		if (layout.isOpen()) {
			layout.e(layout.drawer());
		} else {
			layout.d(Gravity.START);
		}
	}

	public Drawable c() {
		return activity.getDrawable(android.R.drawable.ic_menu_sort_by_size);
	}

	@Override
	public void a(View drawer) {
	}

	@Override
	public void b(View drawer) {
	}
}
