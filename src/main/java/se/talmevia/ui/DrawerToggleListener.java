package se.talmevia.ui;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

/**
 * Drawer toggle that refreshes the activity's drawer state after each of its two view callbacks.
 */
final class DrawerToggleListener extends android.support.v7.a.d {
    final BaseActivity activity;


    DrawerToggleListener(BaseActivity activity, Activity activity1, DrawerLayout drawerlayout, Toolbar toolbar) {
        super(activity1, drawerlayout, toolbar);
        this.activity = activity;
    }

    @Override
    public final void a(View view) {
        // super runs first so that its own handling is complete before the state refresh.
        super.a(view);
        BaseActivity.markMenuUsed(activity);
    }

    @Override
    public final void b(View view) {
        super.b(view);
        BaseActivity.markMenuUsed(activity);
    }
}
