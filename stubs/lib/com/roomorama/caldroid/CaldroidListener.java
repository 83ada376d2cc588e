/*
 * Stand-in for caldroid's listener (com.roomorama.caldroid.CaldroidListener), written from the app's
 * caller (PlanCalendar.CustomListener).
 */
package com.roomorama.caldroid;

import android.view.View;

import java.util.Date;

/**
 * Caldroid's listener also has onLongClickDate and onCaldroidViewCreated, with empty defaults, and
 * this stub has neither.
 */
public abstract class CaldroidListener {

	/** A day cell was tapped; date is that day at 00:00. */
	public abstract void onSelectDate(Date date, View view);

	/** The user moved to another month; month counts from 1. */
	public void onChangeMonth(int month, int year) {
	}
}
