/*
 * Looks up a row's child views once, so GroupActivityAdapter.getView can reuse them each time the
 * row is recycled. Each holder also creates its own GroupActivityClickListener and attaches it to
 * the row's layout. The listener therefore lasts as long as the row view, and only its booking
 * changes from one bind to the next.
 */
package se.talmevia.ui.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import se.talmevia.medley.R;

final class GroupActivityViewHolder {
    final GroupActivityAdapter adapter;
    final TextView productText;
    final TextView unitText;
    final TextView timeText;
    final TextView endTimeText;
    final TextView instructorText;
    final TextView externalMessageText;
    final ImageView buttonIcon;
    /**
     * Used only to attach the click listener, so it stays private.
     */
    private final ViewGroup layout;
    final ViewGroup col1;
    final ViewGroup col2;
    final TextView slotInfo;
    final TextView slotInfoText;
    final RelativeLayout button;
    final View loading;
    final View infoLoading;
    final GroupActivityClickListener clickListener;

    public GroupActivityViewHolder(GroupActivityAdapter groupActivityListAdapter, View view) {
        adapter = groupActivityListAdapter;
        productText = (TextView) view.findViewById(R.id.gaProduct);
        unitText = (TextView) view.findViewById(R.id.gaUnit);
        timeText = (TextView) view.findViewById(R.id.gaTime);
        endTimeText = (TextView) view.findViewById(R.id.gaEndTime);
        instructorText = (TextView) view.findViewById(R.id.gaInstructorAndAvailability);
        externalMessageText = (TextView) view.findViewById(R.id.gaExternalMessage);
        slotInfo = (TextView) view.findViewById(R.id.gaSlotInfo);
        slotInfoText = (TextView) view.findViewById(R.id.gaSlotInfoText);
        // The message line starts hidden; getView shows it only when there is text.
        if (externalMessageText != null)
            externalMessageText.setVisibility(View.GONE);
        button = (RelativeLayout) view.findViewById(R.id.gaButton);
        layout = (ViewGroup) view.findViewById(R.id.groupActivityLayout);
        col1 = (ViewGroup) view.findViewById(R.id.gaCol1);
        col2 = (ViewGroup) view.findViewById(R.id.gaCol2);
        buttonIcon = (ImageView) view.findViewById(R.id.gaButtonIcon);
        loading = view.findViewById(R.id.gaLoading);
        infoLoading = view.findViewById(R.id.gaInfoLoading);
        // The listener goes on the layout, not on button, so a tap anywhere in that layout
        // triggers it; the inflated row must contain groupActivityLayout for the next line to
        // work.
        this.clickListener = new GroupActivityClickListener(groupActivityListAdapter.fragment, (byte) 0);
        layout.setOnClickListener(clickListener);
    }
}
