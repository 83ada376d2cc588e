/*
 * Stand-in for the wheel adapter (com.wheel.StrericWheelAdapter), written from the app's caller
 * (TrajectoryActivity.toTime): index i of the wheel shows items[i].
 */
package com.wheel;

public class StrericWheelAdapter {

	private final String[] items;

	public StrericWheelAdapter(String[] items) {
		this.items = items;
	}

	int getItemsCount() {
		return items.length;
	}

	String getItem(int index) {
		return items[index];
	}
}
