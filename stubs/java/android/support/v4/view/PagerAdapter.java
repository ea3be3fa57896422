package android.support.v4.view;

import android.view.ViewGroup;

/**
 * Stand-in for the support library's pager adapter: it makes the page at a position inside the
 * pager and takes it away again.
 */
public abstract class PagerAdapter {
	public abstract int getCount();

	public abstract Object instantiateItem(ViewGroup container, int position);

	public abstract void destroyItem(ViewGroup container, int position, Object page);
}
