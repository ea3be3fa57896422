/*
 * Handles taps in the navigation drawer list. When the tapped position differs from the adapter's
 * selected position, it marks that position selected, asks the activity for the fragment at it and
 * swaps it into content_frame. The drawer is closed on every tap, including a tap on the item that
 * is already selected.
 */
package se.talmevia.ui;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;

final class DrawerItemClickListener implements AdapterView.OnItemClickListener {
    final BaseActivity activity;
    final SelectableAdapter selection;


    DrawerItemClickListener(BaseActivity activity, SelectableAdapter selection) {
        this.activity = activity;
        this.selection = selection;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (selection.selectedPosition != position) {
            selection.setSelectedPosition(position);
            FragmentManager fm = activity.getSupportFragmentManager();

            activity.currentFragment = activity.createFragment(position);
            // When createFragment returns null, the selection still moves but the fragment on
            // screen stays the same.
            if (activity.currentFragment != null) {
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(se.talmevia.medley.R.id.content_frame, activity.currentFragment);
                ft.commit();
            }
        }
        activity.drawerLayout.closeDrawer(activity.drawerList);
    }
}
