/*
 * Minutes per unit, multiplied by the amount in ReminderOffset.getMinutes.
 */
package se.talmevia.service;

public enum ReminderUnit {

	MINUTE(1),
	HOUR(60),
	DAY(24*60),
	WEEK(24*60*7);
	
	final int minutes;
	
	ReminderUnit(int minutes) {
		this.minutes = minutes;
	}
	
}
