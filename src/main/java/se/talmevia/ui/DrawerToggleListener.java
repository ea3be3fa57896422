/*
 * Ties the toolbar's drawer toggle to the drawer layout with the open and close description
 * strings, and calls BaseActivity.markMenuUsed each time the drawer finishes opening or closing.
 * activity1 is the host given to the toggle, while activity is the one passed to markMenuUsed.
 */
package se.talmevia.ui;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import se.talmevia.medley.R;

final class DrawerToggleListener extends ActionBarDrawerToggle {
    final BaseActivity activity;


    DrawerToggleListener(BaseActivity activity, Activity activity1, DrawerLayout drawerlayout, Toolbar toolbar) {
        super(activity1, drawerlayout, toolbar, R.string.openDrawer, R.string.closeDrawer);
        this.activity = activity;
    }

    @Override
    public final void onDrawerOpened(View view) {
        super.onDrawerOpened(view);
        BaseActivity.markMenuUsed(activity);
    }

    @Override
    public final void onDrawerClosed(View view) {
        super.onDrawerClosed(view);
        BaseActivity.markMenuUsed(activity);
    }
}
