/*
 * Calendar operations CalendarManager delegates to: CalendarContractProvider when the
 * CalendarContract class loads, LegacyCalendarProvider otherwise. Event ids from insertEvent feed
 * queryEventIds and deleteEvent.
 */
package se.talmevia.service;

import android.content.Context;

import java.util.List;

import se.talmevia.model.GroupActivity;
import se.talmevia.util.Pair;

public interface CalendarProvider {

	public Long insertEvent(Context context, GroupActivity activity, Long calID, List<ReminderOffset> reminders);

	public List<Pair<Long, String>> listCalendars(Context context);
	
	public List<Long> queryEventIds(Context context, List<Long> eventIds);
	
	public boolean deleteEvent(Context context, Long eventId);
	
}
