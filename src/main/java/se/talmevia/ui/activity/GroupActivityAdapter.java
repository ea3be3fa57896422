/*
 * Draws one list row for each entry of fragment.activities, reusing inflated rows through a
 * GroupActivityViewHolder kept in the view's tag. getView sorts each booking into one of six
 * states in a fixed priority (cancelled, own booking, own queue place, bookable, queue open, not
 * bookable) and puts that state's three colors into an ItemColors, which then tint the backgrounds
 * and the text. It then fills the time, unit, instructor and message lines and, only for unlocked
 * bookings, the slot count and its label. Last, it points the row's click listener at the booking,
 * so a tap acts on whatever the row now shows.
 */
package se.talmevia.ui.activity;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import java.util.Date;
import java.util.Locale;

import se.talmevia.medley.R;
import se.talmevia.model.GroupActivity;
import se.talmevia.ui.BaseActivity;
import se.talmevia.util.CommonUtils;

/**
 * Row adapter over fragment.activities. Each row's colors, icon and slot text follow the booking
 * state of its GroupActivity.
 */
public final class GroupActivityAdapter extends BaseAdapter {
	/**
	 * The fragment owns the activities list and the loadBooked flag; the view holder and its click
	 * listener reach the fragment through this field.
	 */
	final GroupActivityListFragment fragment;

	private final int layoutId;
	private final LayoutInflater inflater;

	public GroupActivityAdapter(GroupActivityListFragment fragment) {
		this.fragment = fragment;
		this.layoutId = R.layout.groupactivity;
		// The inflater is taken once from the fragment's host activity, so the fragment must
		// already be attached when the adapter is built.
		inflater = fragment.getActivity().getLayoutInflater();
	}

	@Override
	public final int getCount() {
		// Reads the fragment's list on each call with no copy of its own, so changes to that list
		// show up once the adapter is notified.
		return fragment.activities.size();
	}

	@Override
	public final Object getItem(int position) {
		// A position past the end yields null rather than an exception; for example, with 3
		// activities, position 3 returns null.
		return fragment.activities.size() <= position ? null : fragment.activities.get(position);
	}

	@Override
	public final long getItemId(int position) {
		// The id is just the position, so a booking's id shifts when items before it are added or
		// removed.
		return position;
	}

	@Override
	public final View getView(int position, View view, ViewGroup parent) {
		final GroupActivityViewHolder holder;
		// A null view means there is no row to recycle: inflate one and store its holder in the
		// tag. Otherwise the recycled row's holder is reused, so every view state set below must
		// be set on each call or the previous booking's values stay.
		if (view == null) {
			// With no parent passed, the root's layout attributes from the XML are not resolved
			// against the list at inflation time.
			view = inflater.inflate(layoutId, null, false);
			holder = new GroupActivityViewHolder(this, view);
			view.setTag(holder);
		} else {
			holder = (GroupActivityViewHolder) view.getTag();
		}

		// Unlike getItem, this reads the list directly, so position must lie within
		// fragment.activities.
		final GroupActivity booking = (GroupActivity) fragment.activities.get(position);
		try {
			// The branches below choose three colors and an icon; the colors are carried in this
			// object until they are applied.
			final ItemColors itemColors = new ItemColors(holder, booking);
			// Branch order sets priority: a cancelled activity shows as cancelled even if it still
			// has a booking id, and an ordinary booking wins over a waiting-list booking.
			if(itemColors.booking.cancelled) {
				itemColors.fadedColor = holder.adapter.fragment.getResources().getColor(R.color.cancelled_faded);
				itemColors.accentColor = holder.adapter.fragment.getResources().getColor(R.color.cancelled_accent);
				itemColors.textColor = holder.adapter.fragment.getResources().getColor(R.color.cancelled);
				itemColors.holder.buttonIcon.setImageDrawable(itemColors.holder.adapter.fragment.getResources().getDrawable(R.drawable.cancelled));
			} else if(CommonUtils.isNotEmpty(itemColors.booking.ordinaryBookingId)) {
				itemColors.fadedColor = holder.adapter.fragment.getResources().getColor(R.color.booked_faded);
				itemColors.accentColor = holder.adapter.fragment.getResources().getColor(R.color.booked_accent);
				itemColors.textColor = holder.adapter.fragment.getResources().getColor(R.color.booked);
				itemColors.holder.buttonIcon.setImageDrawable(itemColors.holder.adapter.fragment.getResources().getDrawable(R.drawable.cancel_normal));
			} else if(CommonUtils.isNotEmpty(itemColors.booking.waitingListBookingId)) {
				itemColors.fadedColor = holder.adapter.fragment.getResources().getColor(R.color.booked_queue_faded);
				itemColors.accentColor = holder.adapter.fragment.getResources().getColor(R.color.booked_queue_accent);
				itemColors.textColor = holder.adapter.fragment.getResources().getColor(R.color.booked_queue);
				itemColors.holder.buttonIcon.setImageDrawable(itemColors.holder.adapter.fragment.getResources().getDrawable(R.drawable.cancel_queue));
			} else if(itemColors.booking.hasBookableSlots()) {
				itemColors.fadedColor = holder.adapter.fragment.getResources().getColor(R.color.bookable_faded);
				itemColors.accentColor = holder.adapter.fragment.getResources().getColor(R.color.bookable_accent);
				itemColors.textColor = holder.adapter.fragment.getResources().getColor(R.color.bookable);
				itemColors.holder.buttonIcon.setImageDrawable(itemColors.holder.adapter.fragment.getResources().getDrawable(R.drawable.book_normal));
			} else if(itemColors.booking.isWaitingList()) {
				itemColors.fadedColor = holder.adapter.fragment.getResources().getColor(R.color.bookable_queue_faded);
				itemColors.accentColor = holder.adapter.fragment.getResources().getColor(R.color.bookable_queue_accent);
				itemColors.textColor = holder.adapter.fragment.getResources().getColor(R.color.bookable_queue);
				itemColors.holder.buttonIcon.setImageDrawable(itemColors.holder.adapter.fragment.getResources().getDrawable(R.drawable.book_queue));
			} else {
				itemColors.fadedColor = holder.adapter.fragment.getResources().getColor(R.color.not_bookable_faded);
				itemColors.accentColor = holder.adapter.fragment.getResources().getColor(R.color.not_bookable_accent);
				itemColors.textColor = holder.adapter.fragment.getResources().getColor(R.color.not_bookable);
				itemColors.holder.buttonIcon.setImageDrawable(itemColors.holder.adapter.fragment.getResources().getDrawable(R.drawable.unbookable));
			}
			final int accentColor = itemColors.accentColor;
			final int fadedColor = itemColors.fadedColor;
			final int textColor = itemColors.textColor;
			// mutate() gives each copy its own state, so tinting one box does not tint the shared
			// drawable used by other rows; LIGHTEN keeps the lighter of the tint and each pixel,
			// so white parts stay white.
			final Drawable box1 = holder.adapter.fragment.getResources().getDrawable(R.drawable.box_white_border).mutate();
			box1.setColorFilter(accentColor, PorterDuff.Mode.LIGHTEN);
			final Drawable box2 = holder.adapter.fragment.getResources().getDrawable(R.drawable.box_white_border).mutate();
			box2.setColorFilter(fadedColor, PorterDuff.Mode.LIGHTEN);
			final Drawable box3 = holder.adapter.fragment.getResources().getDrawable(R.drawable.box_white_border).mutate();
			box3.setColorFilter(fadedColor, PorterDuff.Mode.LIGHTEN);
			// The first column gets the accent tint; the second column and the button get the
			// faded tint.
			holder.col1.setBackgroundDrawable(box1);
			holder.col2.setBackgroundDrawable(box2);
			holder.button.setBackgroundDrawable(box3);
			// Until the booking is unlocked, the slot area and icon are hidden and the two loading
			// views are shown instead; the unlocked branch further down may hide slotInfo again.
			holder.slotInfo.setVisibility(booking.isUnlocked() ? View.VISIBLE : View.GONE);
			holder.slotInfoText.setVisibility(booking.isUnlocked() ? View.VISIBLE : View.GONE);
			holder.infoLoading.setVisibility(booking.isUnlocked() ? View.GONE : View.VISIBLE);
			holder.loading.setVisibility(booking.isUnlocked() ? View.GONE : View.VISIBLE);
			holder.buttonIcon.setVisibility(booking.isUnlocked() ? View.VISIBLE : View.GONE);
			// All five text views use the state's text color, so a recycled row never keeps
			// another state's color.
			holder.slotInfo.setTextColor(textColor);
			holder.slotInfoText.setTextColor(textColor);
			holder.productText.setTextColor(textColor);
			holder.instructorText.setTextColor(textColor);
			holder.externalMessageText.setTextColor(textColor);

			holder.productText.setText(booking.productName);
			// Font family names such as sans-serif-light need API 16, so older devices keep the
			// layout's fonts. Each view is null-checked because findViewById returns null when the
			// inflated layout has no such id.
			if(Build.VERSION.SDK_INT >= 16) {
				if (holder.timeText != null) {
					holder.timeText.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
				}
				if (holder.endTimeText != null) {
					holder.endTimeText.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
				}
				if (holder.unitText != null) {
					holder.unitText.setTypeface(Typeface.create("sans-serif-light", Typeface.ITALIC));
				}
				if (holder.instructorText != null) {
					holder.instructorText.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
				}
				if (holder.productText != null) {
					holder.productText.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
				}
				if (holder.slotInfo != null) {
					holder.slotInfo.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
				}
				if (holder.slotInfoText != null) {
					holder.slotInfoText.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
				}
				if (holder.externalMessageText != null) {
					holder.externalMessageText.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
				}
			}
			// The unit line is the business unit's text, with resource names added in parentheses
			// when that schedule setting is on. For example, unit "Gym" with resources "Hall 2"
			// gives "Gym  (Hall 2)" with two spaces, and an empty unit text gives "(Hall 2)".
			if(holder.unitText != null) {
				holder.unitText.setText(booking.businessUnit.toString());
				if(ScheduleFragment.isShowResourceNamesRoom() && CommonUtils.isNotEmpty(booking.resourceNames)) {
					CharSequence s = holder.unitText.getText();
					if ((s != null) && (s.length() > 0)) {
						s = s + "  ";
					}
					holder.unitText.setText(String.format("%s(%s)", s, booking.resourceNames));
				}
			}
			// A message made only of whitespace counts as none and hides the line.
			if ((booking.externalMessage != null) && (booking.externalMessage.trim().length() > 0)) {
				holder.externalMessageText.setText(booking.externalMessage);
				holder.externalMessageText.setVisibility(View.VISIBLE);
			} else {
				holder.externalMessageText.setVisibility(View.GONE);
			}
			// With loadBooked, the time line gets the display date before the start time and
			// endTimeText is not touched. Otherwise the start is shown alone and the end goes in
			// endTimeText as " - " plus the time format.
			if(holder.adapter.fragment.loadBooked) {
				holder.timeText.setText(String.format("%s %s", BaseActivity.displayDateFormat.format(new Date(booking.startTime)), booking.formatStart()));
			} else {
				holder.timeText.setText(booking.formatStart());
				holder.endTimeText.setText(String.format(" - %s", GroupActivity.timeFormat.format(new Date(booking.endTime))));
			}

			// The instructor line shows only when the setting is on and the names are not empty.
			if(ScheduleFragment.isShowResourceNamesPerson()) {
				final String instructors = booking.employeeNames;
				holder.instructorText.setVisibility(CommonUtils.isNotEmpty(instructors) ? View.VISIBLE : View.GONE);
				holder.instructorText.setText(instructors);
			} else {
				holder.instructorText.setVisibility(View.GONE);
			}

			// Slot text is filled only for unlocked bookings; locked rows keep the loading views
			// set above.
			if(booking.isUnlocked()) {
				// Cancelled rows show only the centered label, with no count.
				if(booking.cancelled) {
					holder.slotInfo.setVisibility(View.GONE);
					holder.slotInfoText.setText(holder.adapter.fragment.getText(R.string.cancelled).toString().toUpperCase(Locale.getDefault()));
					final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.slotInfoText.getLayoutParams();
					layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
					holder.slotInfoText.setLayoutParams(layoutParams);
				} else if(booking.hasBookableSlots() || booking.isWaitingList() || CommonUtils.isNotEmpty(booking.ordinaryBookingId) || CommonUtils.isNotEmpty(booking.waitingListBookingId) || booking.freeSlots != 0) {
					// With an own booking or bookable slots, the count is the available or the
					// total slots, as set. Otherwise it is a queue figure or the drop-in free
					// slots. For example, bookableSlots 0, a waiting list, no own queue booking
					// and a count setting on give the queue size.
					String t = null;
					if(CommonUtils.isNotEmpty(booking.ordinaryBookingId) || booking.bookableSlots > 0) {
						if(BaseActivity.isShowAvailableSlots()) {
							t = "" + booking.bookableSlots;
						} else if(BaseActivity.isShowTotalSlots()) {
							t = "" + booking.totalSlots;
						}
					} else {
						if(booking.bookableSlots == 0 && booking.isWaitingList()) {
							// One's own queue place shows waitingListPosition as given; the queue
							// size shows only when one of the count settings is on.
							t = CommonUtils.isNotEmpty(booking.waitingListBookingId) ? booking.waitingListPosition : (BaseActivity.isShowTotalSlots() || BaseActivity.isShowAvailableSlots()) ? ""+booking.waitingListSize : null;
						} else if(!booking.isWaitingList() && booking.bookableSlots == 0 && booking.freeSlots > 0) {
							t = (BaseActivity.isShowAvailableSlots() || BaseActivity.isShowTotalSlots()) ? ""+booking.freeSlots : null;
						}
					}
					if(CommonUtils.isEmpty(t)) {
						holder.slotInfo.setVisibility(View.GONE);
					} else {
						holder.slotInfo.setVisibility(View.VISIBLE);
						holder.slotInfo.setText(t);
					}
					// The label repeats the count's case split so each count gets its matching
					// word. Unlike the count, the drop-in label does not depend on the settings.
					t = null;
					final Context context = holder.adapter.fragment.getActivity();
					if(CommonUtils.isNotEmpty(booking.ordinaryBookingId) || booking.bookableSlots > 0) {
						if(BaseActivity.isShowAvailableSlots()) {
							t = context.getString(R.string.available);
						} else if(BaseActivity.isShowTotalSlots()) {
							t = context.getString(R.string.total);
						}
					} else {
						if(booking.bookableSlots == 0 && booking.isWaitingList()) {
							t = CommonUtils.isNotEmpty(booking.waitingListBookingId) ? context.getString(R.string.queueNumber) : (BaseActivity.isShowTotalSlots() || BaseActivity.isShowAvailableSlots()) ? context.getString(R.string.inQueue) : null;
						} else if(!booking.isWaitingList() && booking.bookableSlots == 0 && booking.freeSlots > 0) {
							t = context.getString(R.string.dropIn);
						}
					}
					if(CommonUtils.isEmpty(t)) {
						holder.slotInfoText.setVisibility(View.GONE);
					} else {
						holder.slotInfoText.setVisibility(View.VISIBLE);
					}
					// t can still be null here, for example a queue with no own queue booking and
					// both count settings off; the text is then cleared rather than upper-cased.
					if(t != null) {
						holder.slotInfoText.setText(t.toUpperCase(Locale.getDefault()));
					} else {
						holder.slotInfoText.setText(null);
					}

					// if slotInfo is gone we need to center slotInfoText; else a recycled row's
					// centering is taken away (0), so the label sits below the count
					final RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) holder.slotInfoText.getLayoutParams();
					p.addRule(RelativeLayout.CENTER_IN_PARENT, holder.slotInfo.getVisibility() == View.GONE ? RelativeLayout.TRUE : 0);
					holder.slotInfoText.setLayoutParams(p);
				} else {
					// fully booked: hide the count and center the label
					holder.slotInfo.setVisibility(View.GONE);
					holder.slotInfoText.setText(holder.adapter.fragment.getText(R.string.fullyBooked).toString().toUpperCase(Locale.getDefault()));
					final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.slotInfoText.getLayoutParams();
					layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
					holder.slotInfoText.setLayoutParams(layoutParams);
				}

			}
			// Set last, so the holder's click listener acts on the booking now shown. An
			// IllegalStateException thrown earlier skips this line and leaves the listener on its
			// previous booking.
			holder.clickListener.booking = booking;
		} catch(IllegalStateException ise) {
			// fragment not attached; the view is left as it is
		}
		return view;
	}
}
