/*
 * Reloads the schedule's activities through loadActivities whenever the dialog it is attached to
 * is dismissed, for any reason.
 */
package se.talmevia.ui.activity;

import android.content.DialogInterface;

final class ListDismissListener implements DialogInterface.OnDismissListener {
  final ScheduleFragment fragment;
  
  ListDismissListener(ScheduleFragment fragment) {
    this.fragment = fragment;
  }
  
  @Override
  public final void onDismiss(DialogInterface dialog) {
    fragment.loadActivities();
  }
}
