/*
 * Applies a unit selection when its dialog is confirmed. A non-empty selection is stored on the
 * host activity and its ids, joined, are saved under businessUnitId; an empty one leaves the
 * earlier selection and preference alone. Either way, the unit label is updated, the current page
 * is recorded if none is, the pager is reset and activities reload.
 */
package se.talmevia.ui.activity;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.List;

import se.talmevia.util.CommonUtils;

final class UnitConfirmListener implements DialogInterface.OnClickListener {
  final ScheduleFragment fragment;
  final List selectedUnits;
  
  UnitConfirmListener(ScheduleFragment fragment, List selectedUnits) {
    this.fragment = fragment;
    this.selectedUnits = selectedUnits;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which) {
    if (selectedUnits.size() > 0) {
      ScheduleFragment.activityOf(fragment).selectedBusinessUnits = selectedUnits;
      SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(fragment.getActivity()).edit();
      editor.putString("businessUnitId", CommonUtils.joinIds(selectedUnits));
      editor.commit();
    }
    
    fragment.updateUnitText();
    if (fragment.currentItem == -1) {
      fragment.currentItem = fragment.pager.getCurrentItem();
    }
    
    fragment.resetPager();
    fragment.loadActivities();
  }
}
