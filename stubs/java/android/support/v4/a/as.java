package android.support.v4.a;

import android.app.Fragment;
import android.app.FragmentTransaction;

/**
 * Stand-in for the support library's fragment transaction under its obfuscated name: the fragment
 * replaces what the container shows.
 */
public class as {
	private final FragmentTransaction transaction;

	as(FragmentTransaction transaction) {
		this.transaction = transaction;
	}

	public as a(int containerId, Fragment fragment) {
		transaction.replace(containerId, fragment);
		return this;
	}

	public as b(int containerId, Fragment fragment, String tag) {
		transaction.replace(containerId, fragment, tag);
		return this;
	}

	public int a() {
		return transaction.commit();
	}
}
