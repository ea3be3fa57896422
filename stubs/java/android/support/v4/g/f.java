package android.support.v4.g;

import android.util.LongSparseArray;

/**
 * Stand-in for the support library's sparse array keyed by long, under its obfuscated name.
 */
public class f extends LongSparseArray<Object> {
	public void a(long key, Object value) {
		put(key, value);
	}

	public Object a(long key) {
		return get(key);
	}
}
