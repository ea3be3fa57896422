/*
 * Shows the info page for one business unit in a WebView and lets the user switch to another unit.
 * The first unit is taken from the activity's selected units, or else from its sorted units, and
 * the picker view appears only when there is more than one unit. onStart starts an AppInfoLoadTask
 * for selectedUnit, and the picker listeners change selectedUnit and start a new load. onPause and
 * onSaveInstanceState cancel the current task.
 */
package se.talmevia.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.List;

import se.talmevia.model.BusinessUnit;
import se.talmevia.ui.BaseActivity;
import se.talmevia.util.CommonUtils;

public final class InfoFragment extends Fragment {

	private View unitPicker;
	WebView webView;
	AppInfoLoadTask appInfoTask;
	BusinessUnit selectedUnit;
	/**
	 * Set by UnitPickerClickListener and cleared by UnitChoiceListener or
	 * UnitPickerDismissListener, so only one picker dialog is open at a time.
	 */
	boolean pickerOpen;

	/**
	 * If no unit is chosen yet, the first sorted unit is used; with no units at all, the
	 * serverError text is shown in place of a name.
	 */
	final void updateUnitText () {
		if (selectedUnit == null && CommonUtils.isNotEmpty (((BaseActivity) getActivity ()).sortedBusinessUnits)) {
			selectedUnit = ((BaseActivity) getActivity ()).sortedBusinessUnits.get (0);
		}
		String centerName;
		if (selectedUnit == null) {
			centerName = getText (se.talmevia.medley.R.string.serverError).toString ();
		} else {
			centerName = selectedUnit.name;
		}

		((TextView) unitPicker.findViewById (se.talmevia.medley.R.id.unitText)).setText (centerName);
	}

	@Override
	public View onCreateView (final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View v = inflater.inflate (se.talmevia.medley.R.layout.info, container, false);
		webView = (WebView) v.findViewById (se.talmevia.medley.R.id.webWiewInfo);
		unitPicker =  v.findViewById (se.talmevia.medley.R.id.businessUnitPicker) ; 
		unitPicker.setOnClickListener (new UnitPickerClickListener (this));
		
		((BaseActivity) getActivity ()).restoreState (savedInstanceState);

		final List<BusinessUnit> centers = ((BaseActivity) getActivity ()).selectedBusinessUnits;
		if (centers != null && centers.size () > 0) {
			selectedUnit = centers.get (0);
		} else if (((BaseActivity) getActivity ()).sortedBusinessUnits != null && ((BaseActivity) getActivity ()).sortedBusinessUnits.size () > 0) {
			selectedUnit = ((BaseActivity) getActivity ()).sortedBusinessUnits.get (0);
		}

		List<BusinessUnit> units = ((BaseActivity) getActivity ()).sortedBusinessUnits;
		// Example: a single unit hides the picker, as there is nothing to switch to, while two or
		// more show it.
		if (units != null && units.size () > 1) {
			unitPicker.setVisibility (View.VISIBLE);
		} else {
			unitPicker.setVisibility (View.GONE);
		}
		updateUnitText ();
		return v;
	}
    

    @Override
	public void onStart () {
		super.onStart ();
		appInfoTask = new AppInfoLoadTask (this);
		// A new load starts on every onStart() call and replaces the stored task reference.
		appInfoTask.execute (new BusinessUnit[] {selectedUnit});
    }
    

	@Override
	public void onSaveInstanceState (final Bundle outState) {
		if (appInfoTask != null) {
			appInfoTask.cancel (true);
		}
		((BaseActivity) getActivity ()).saveState (outState);
		super.onSaveInstanceState (outState);
	}

	@Override
	public void onPause () {
		super.onPause ();
		if (appInfoTask != null) {
			// cancel(false) lets a running load finish, but AppInfoLoadTask then skips its result
			// because isCancelled() is true.
			appInfoTask.cancel (false);
		}
	}
}
