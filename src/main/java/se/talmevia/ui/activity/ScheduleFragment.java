package se.talmevia.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Calendar;

import se.talmevia.ui.BaseActivity;
import se.talmevia.ui.DayPagerAdapter;
import se.talmevia.util.CommonUtils;

/**
 * The schedule: one day's activities at a time, moved by the buttons, the date picker and swipes,
 * and filtered by the unit and product-group pickers.
 */
public final class ScheduleFragment extends Fragment {
	private static boolean showResourceNamesRoom;
	private static boolean showResourceNamesPerson;

	public DayPagerAdapter pagerAdapter;
	ViewPager pager;
	/**
	 * Set while a picker is open, so that only one opens at a time.
	 */
	boolean pending;
	/**
	 * The page to show once the pager is reset; -1 means none.
	 */
	int currentItem = -1;
	private TextView dayText;
	private TextView unitText;
	private TextView productGroupText;

	public static void setShowResourceNamesRoom(boolean show) {
		showResourceNamesRoom = show;
	}

	public static void setShowResourceNamesPerson(boolean show) {
		showResourceNamesPerson = show;
	}

	public static boolean isShowResourceNamesRoom() {
		return showResourceNamesRoom;
	}

	public static boolean isShowResourceNamesPerson() {
		return showResourceNamesPerson;
	}

	/**
	 * The activity that holds the selected units and product groups.
	 */
	static BaseActivity activityOf(ScheduleFragment fragment) {
		return (BaseActivity) fragment.getActivity();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(se.talmevia.medley.R.layout.schedule, container, false);
		pager = (ViewPager) view.findViewById(se.talmevia.medley.R.id.pager);
		pager.setOnPageChangeListener(new PageChangeListener(this));
		view.findViewById(se.talmevia.medley.R.id.btnPrevious).setOnClickListener(new DecrementClickListener(this));
		view.findViewById(se.talmevia.medley.R.id.btnNext).setOnClickListener(new IncrementClickListener(this));
		view.findViewById(se.talmevia.medley.R.id.btnPickDay).setOnClickListener(new PickDayClickListener(this));
		dayText = (TextView) view.findViewById(se.talmevia.medley.R.id.txtDay);
		dayText.setOnClickListener(new DayTextClickListener(this));
		unitText = (TextView) view.findViewById(se.talmevia.medley.R.id.txtUnits);
		unitText.setOnClickListener(new CenterPickerClickListener(this));
		productGroupText = (TextView) view.findViewById(se.talmevia.medley.R.id.txtProductGroups);
		productGroupText.setOnClickListener(new CategoryPickerClickListener(this));
		return view;
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The activity restores its own state only after this runs on a recreation.
		activityOf(this).restoreState(savedInstanceState);
		pagerAdapter = new DayPagerAdapter(activityOf(this), getChildFragmentManager(), pager);
		updateUnitText();
		updateProductGroupText();
		// Opens on the day last viewed, or today.
		currentItem = getArguments() != null ? getArguments().getInt("lastViewedDay", 0) : 0;
		resetPager();
		loadActivities();
	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		activityOf(this).saveState(outState);
		super.onSaveInstanceState(outState);
	}

	public final void shiftDay(int days) {
		getDayPager().moveByDays(days);
	}

	public final DayPagerAdapter getDayPager() {
		return pagerAdapter;
	}

	final void onPageChanged(int position) {
		activityOf(this).lastViewedDay = position;
		dayText.setText(BaseActivity.displayDateFormat.format(DayPagerAdapter.getDay(position).getTime()));
	}

	final void showDatePicker() {
		Calendar shown = DayPagerAdapter.getDay(pager.getCurrentItem());
		DatePickerFragment picker = DatePickerFragment.newInstance(new DayOffsetDateSetListener(this, shown),
				shown, DayPagerAdapter.getDay(0), DayPagerAdapter.getDay(BaseActivity.getBookableDays()));
		picker.setTargetFragment(this, 0);
		getFragmentManager().beginTransaction().add(picker, "datePicker").commit();
	}

	final void updateUnitText() {
		unitText.setText(CommonUtils.join(activityOf(this).selectedBusinessUnits, ", "));
	}

	final void updateProductGroupText() {
		productGroupText.setText(CommonUtils.join(activityOf(this).selectedProductGroups, ", "));
	}

	/**
	 * Takes the shown page away, so that the next loadActivities makes it anew with the chosen
	 * filters.
	 */
	final void resetPager() {
		pager.setAdapter(pagerAdapter);
	}

	/**
	 * Shows the page held in currentItem, which loads its day, and lets a picker open again.
	 */
	final void loadActivities() {
		pending = false;
		if (currentItem != -1) {
			pager.setCurrentItem(currentItem);
			// The pager tells of no change when it shows that page already.
			onPageChanged(currentItem);
			currentItem = -1;
		}
	}

	final void onPickerDismissed() {
		pending = false;
	}
}
