package se.talmevia.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.Calendar;

import se.talmevia.ui.activity.GroupActivityListFragment;

/**
 * Page n lists the activities of today + n days, from today to the last bookable day, with the
 * activity's selected units and product groups.
 */
public final class DayPagerAdapter extends PagerAdapter {
	/**
	 * The live page fragments, keyed by page.
	 */
	public final SparseArray<GroupActivityListFragment> fragments = new SparseArray<GroupActivityListFragment>();
	private final BaseActivity activity;
	private final FragmentManager manager;
	private final ViewPager pager;

	public DayPagerAdapter(BaseActivity activity, FragmentManager manager, ViewPager pager) {
		this.activity = activity;
		this.manager = manager;
		this.pager = pager;
	}

	/**
	 * Midnight at the start of the page's day.
	 */
	public static Calendar getDay(int position) {
		Calendar day = Calendar.getInstance();
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		day.add(Calendar.DATE, position);
		return day;
	}

	@Override
	public int getCount() {
		return BaseActivity.getBookableDays() + 1;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		GroupActivityListFragment page = GroupActivityListFragment.newInstance(BaseActivity.getApiUrl(), false);
		page.setFilters(getDay(position).getTime(), activity.selectedBusinessUnits,
				activity.selectedProductGroups);
		manager.beginTransaction().add(container.getId(), page).commit();
		fragments.put(position, page);
		return page;
	}

	@Override
	public boolean isViewFromObject(View view, Object page) {
		return ((Fragment) page).getView() == view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object page) {
		manager.beginTransaction().remove((Fragment) page).commit();
		fragments.remove(position);
	}

	/**
	 * Moves the pager by days, kept within the pages.
	 */
	public void moveByDays(int days) {
		pager.setCurrentItem(Math.max(0, Math.min(getCount() - 1, pager.getCurrentItem() + days)));
	}
}
