/*
 * Fixed reminder choices, each an amount of a ReminderUnit, converted to minutes for the reminder
 * rows both calendar providers write.
 */
package se.talmevia.service;

public enum ReminderOffset {

	ONEMINUTE(ReminderUnit.MINUTE, 1),
	FIVEMINUTES(ReminderUnit.MINUTE, 5),
	TENMINUTES(ReminderUnit.MINUTE, 10),
	FIFTEENMINUTES(ReminderUnit.MINUTE, 15),
	TWENTYMINUTES(ReminderUnit.MINUTE, 20),
	TWENTYFIVEMINUTES(ReminderUnit.MINUTE, 25),
	THIRTYMINUTES(ReminderUnit.MINUTE, 30),
	FORTYFIVEMINUTES(ReminderUnit.MINUTE, 45),
	ONEHOUR(ReminderUnit.HOUR, 1),
	TWOHOURS(ReminderUnit.HOUR, 2),
	THREEHOURS(ReminderUnit.HOUR, 3),
	TWELVEHOURS(ReminderUnit.HOUR, 12),
	ONEDAY(ReminderUnit.DAY, 1),
	TWODAYS(ReminderUnit.DAY, 2),
	ONEWEEK(ReminderUnit.WEEK, 1);
	
	private final Integer amount;
	private final ReminderUnit unit;
	
	ReminderOffset(ReminderUnit unit, Integer amount) {
		this.unit = unit;
		this.amount = amount;
	}
	
	/**
	 * Unit minutes times amount, e.g. TWODAYS is 1440 × 2 = 2880 and ONEWEEK is 10080.
	 */
	public Integer getMinutes() {
		return unit.minutes * amount;
	}
	
}
