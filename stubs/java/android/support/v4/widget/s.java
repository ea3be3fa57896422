package android.support.v4.widget;

import android.view.View;

/**
 * Stand-in for the support library's drawer listener under its obfuscated name: a(drawer) when
 * the drawer opened, b(drawer) when it closed.
 */
public interface s {
	void a(View drawer);

	void b(View drawer);
}
