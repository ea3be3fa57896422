/*
 * Applies a product group selection when its dialog is confirmed: the list is stored on the host
 * activity, its ids are joined into the productGroupId preference, the label is updated and
 * activities reload. Unlike the unit dialog, an empty selection is saved as well.
 */
package se.talmevia.ui.activity;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.List;

import se.talmevia.util.CommonUtils;

final class ProductGroupConfirmListener implements DialogInterface.OnClickListener {
  final ScheduleFragment fragment;
  final List selectedGroups;
  
  ProductGroupConfirmListener(ScheduleFragment fragment, List selectedGroups) {
    this.fragment = fragment;
    this.selectedGroups = selectedGroups;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which) {
    ScheduleFragment.activityOf(fragment).selectedProductGroups = selectedGroups;
    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(fragment.getActivity()).edit();
    editor.putString("productGroupId", CommonUtils.joinIds(selectedGroups));
    editor.commit();
    fragment.updateProductGroupText();
    // A currentItem of -1 means no page is recorded, so the pager's current page is taken before
    // resetPager runs.
    if (fragment.currentItem == -1) {
      fragment.currentItem = fragment.pager.getCurrentItem();
    }
    
    fragment.resetPager();
    fragment.loadActivities();
  }
}
