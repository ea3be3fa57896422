/*
 * Keeps the Preferences screen it is given and calls finish on it for every click, whatever view
 * was clicked.
 */
package se.talmevia.ui;

import android.view.View;

/**
 * The toolbar's back arrow closes Settings.
 */
final class FinishClickListener implements View.OnClickListener {
    final Preferences preferences;


    FinishClickListener(Preferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public final void onClick(View v) {
        preferences.finish();
    }
}
