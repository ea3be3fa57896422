/*
 * Shows titles in the platform's activated list row, marking as activated the row whose position
 * equals selectedPosition.
 */
package se.talmevia.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * The drawer's titles; the one at selectedPosition shows as current.
 */
final class SelectableAdapter extends ArrayAdapter<String> {
	/**
	 * Starts at 0, so the first title shows as current until set.
	 */
	int selectedPosition;

	SelectableAdapter(Context context, List<String> titles) {
		super(context, android.R.layout.simple_list_item_activated_1, titles);
	}

	final void setSelectedPosition(int position) {
		selectedPosition = position;
		// Redraws the rows so the old mark clears and the new one shows.
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		view.setActivated(position == selectedPosition);
		return view;
	}
}
