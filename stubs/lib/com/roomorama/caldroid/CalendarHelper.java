/*
 * Stand-in for caldroid's CalendarHelper (com.roomorama.caldroid.CalendarHelper), written from the
 * app's caller (PlanCalendar): only the Date to date4j conversion.
 */
package com.roomorama.caldroid;

import hirondelle.date4j.DateTime;

import java.util.Calendar;
import java.util.Date;

public class CalendarHelper {

	/** The day of date, with the time fields 0 so it equals a parsed "yyyy-MM-dd 00:00:00.000000000". */
	public static DateTime convertDateToDateTime(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return new DateTime(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH),
				0, 0, 0, 0);
	}
}
