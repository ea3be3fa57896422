package android.support.v4.a;

import android.app.FragmentManager;

import java.util.List;

/**
 * Stand-in for the support library's fragment manager under its obfuscated name, over the
 * framework's FragmentManager.
 */
public class ae {
	private final FragmentManager manager;

	public ae(FragmentManager manager) {
		this.manager = manager;
	}

	public Object a(String tag) {
		return manager.findFragmentByTag(tag);
	}

	public List d() {
		return manager.getFragments();
	}

	public as a() {
		return new as(manager.beginTransaction());
	}
}
