package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the support library's Toolbar, on the framework's android.widget.Toolbar.
 */
public class Toolbar extends android.widget.Toolbar {
	public Toolbar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void a(CharSequence title) {
		setTitle(title);
	}

	public void a(View.OnClickListener listener) {
		setNavigationOnClickListener(listener);
	}
}
