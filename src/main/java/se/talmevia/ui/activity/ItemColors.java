package se.talmevia.ui.activity;

import se.talmevia.model.Activity2;

/**
 * Scratch holder for the colors chosen from one booking's state while a row is bound.
 */
final class ItemColors {
    final GroupActivityViewHolder holder;

    int textColor;

    int fadedColor;

    int accentColor;
    Activity2 booking;

    public ItemColors(GroupActivityViewHolder holder, Activity2 booking) {
        this.holder = holder;
        this.booking = booking;
    }
}
