package android.support.v7.a;

import android.app.Activity;
import android.widget.Toolbar;

/**
 * Stand-in for the support library's action bar activity under its obfuscated name, on the
 * framework's Activity: d() gives the fragment manager, e().a(toolbar) sets the action bar.
 */
public class ae extends Activity {
	public android.support.v4.a.ae d() {
		return new android.support.v4.a.ae(getFragmentManager());
	}

	public ae e() {
		return this;
	}

	public void a(Toolbar toolbar) {
		setActionBar(toolbar);
	}
}
