/*
 * Holds the text, faded and accent colors chosen for one row's booking state while getView applies
 * them.
 */
package se.talmevia.ui.activity;

import se.talmevia.model.GroupActivity;

final class ItemColors {
    final GroupActivityViewHolder holder;

    int textColor;

    int fadedColor;

    int accentColor;
    GroupActivity booking;

    public ItemColors(GroupActivityViewHolder holder, GroupActivity booking) {
        this.holder = holder;
        this.booking = booking;
    }
}
