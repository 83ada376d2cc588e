/*
 * Stand-in for caldroid's month view (com.roomorama.caldroid.CaldroidFragment), written from the app's
 * caller (PlanCalendar): a support Fragment showing one month as a grid of days, Sunday first, with
 * arrows (and, when ENABLE_SWIPE, a sideways fling) to change month. Background and text colours set
 * per date show from the next refreshView(). The listener hears taps on days and month changes made by
 * the user; setCalendarDate and refreshView do not call it.
 */
package com.roomorama.caldroid;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class CaldroidFragment extends Fragment {

	/** Argument: the month to show, counting from 1. */
	public static final String MONTH = "month";
	public static final String YEAR = "year";
	public static final String ENABLE_SWIPE = "enableSwipe";
	/**
	 * Private here, though Caldroid makes this key public. This stub also lacks Caldroid's other
	 * keys, such as START_DAY_OF_WEEK, MIN_DATE and MAX_DATE, so weeks always start on Sunday.
	 */
	private static final String SIX_WEEKS_IN_CALENDAR = "sixWeeksInCalendar";
	/**
	 * These weekday names are fixed Chinese, while Caldroid takes them from the default locale.
	 */
	private static final String[] WEEKDAYS = { "日", "一", "二", "三", "四", "五", "六" };

	private int month;
	private int year;
	/** True once setCalendarDate has chosen the month, which then wins over the arguments. */
	private boolean dateChosen;
	private boolean enableSwipe = true;
	private boolean sixWeeksInCalendar = true;
	private CaldroidListener caldroidListener;
	private final Map<String, Integer> backgroundForDate = new HashMap<String, Integer>();
	private final Map<String, Integer> textColorForDate = new HashMap<String, Integer>();
	private final List<DateTime> days = new ArrayList<DateTime>();
	private TextView monthTitle;
	private BaseAdapter dayAdapter;

	public CaldroidFragment() {
		Calendar cal = Calendar.getInstance();
		month = cal.get(Calendar.MONTH) + 1;
		year = cal.get(Calendar.YEAR);
	}

	public void setCaldroidListener(CaldroidListener caldroidListener) {
		this.caldroidListener = caldroidListener;
	}

	public void setCalendarDate(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		month = cal.get(Calendar.MONTH) + 1;
		year = cal.get(Calendar.YEAR);
		dateChosen = true;
		refreshView();
	}

	/** resId may name a drawable or a colour. */
	public void setBackgroundResourceForDateTime(int resId, DateTime dateTime) {
		backgroundForDate.put(key(dateTime), resId);
	}

	public void setTextColorForDateTime(int colorRes, DateTime dateTime) {
		textColorForDate.put(key(dateTime), colorRes);
	}

	public void refreshView() {
		if (dayAdapter == null) {
			return;
		}
		fillDays();
		monthTitle.setText(year + "年" + month + "月");
		dayAdapter.notifyDataSetChanged();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			if (!dateChosen) {
				month = args.getInt(MONTH, month);
				year = args.getInt(YEAR, year);
			}
			enableSwipe = args.getBoolean(ENABLE_SWIPE, true);
			sixWeeksInCalendar = args.getBoolean(SIX_WEEKS_IN_CALENDAR, true);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		float density = getResources().getDisplayMetrics().density;
		final int cellHeight = (int) (44 * density);
		LinearLayout root = new LinearLayout(getActivity());
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		LinearLayout header = new LinearLayout(getActivity());
		header.setGravity(Gravity.CENTER_VERTICAL);
		TextView prev = headerText("<");
		prev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeMonth(-1);
			}
		});
		monthTitle = headerText("");
		TextView next = headerText(">");
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeMonth(1);
			}
		});
		header.addView(prev, new LinearLayout.LayoutParams(cellHeight * 2, cellHeight));
		header.addView(monthTitle, new LinearLayout.LayoutParams(0, cellHeight, 1));
		header.addView(next, new LinearLayout.LayoutParams(cellHeight * 2, cellHeight));
		root.addView(header);

		LinearLayout weekdays = new LinearLayout(getActivity());
		for (String name : WEEKDAYS) {
			TextView weekday = new TextView(getActivity());
			weekday.setGravity(Gravity.CENTER);
			weekday.setTextColor(Color.DKGRAY);
			weekday.setText(name);
			weekdays.addView(weekday, new LinearLayout.LayoutParams(0, cellHeight / 2 + 8, 1));
		}
		root.addView(weekdays);

		GridView grid = new GridView(getActivity());
		grid.setNumColumns(7);
		grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		grid.setHorizontalSpacing(1);
		grid.setVerticalSpacing(1);
		grid.setBackgroundColor(Color.LTGRAY);
		dayAdapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return days.size();
			}

			@Override
			public Object getItem(int position) {
				return days.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView cell = (TextView) convertView;
				if (cell == null) {
					cell = new TextView(getActivity());
					cell.setGravity(Gravity.CENTER);
					cell.setMinimumHeight(cellHeight);
				}
				DateTime day = days.get(position);
				cell.setText(String.valueOf(day.getDay()));
				Integer background = backgroundForDate.get(key(day));
				if (background != null) {
					cell.setBackgroundResource(background);
				} else {
					cell.setBackgroundColor(Color.WHITE);
				}
				Integer textColor = textColorForDate.get(key(day));
				if (textColor != null) {
					cell.setTextColor(getResources().getColor(textColor));
				} else {
					cell.setTextColor(day.getMonth() == month ? Color.BLACK : Color.GRAY);
				}
				boolean today = day.isSameDayAs(DateTime.today(TimeZone.getDefault()));
				cell.setTypeface(null, today ? Typeface.BOLD : Typeface.NORMAL);
				return cell;
			}
		};
		grid.setAdapter(dayAdapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (caldroidListener != null) {
					DateTime day = days.get(position);
					caldroidListener.onSelectDate(new Date(day.getMilliseconds(TimeZone.getDefault())), view);
				}
			}
		});
		// Caldroid pages months in a ViewPager, while this stub only reacts to a fling that is
		// mostly sideways.
		final GestureDetector swipe = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (!enableSwipe || Math.abs(velocityX) < 2 * Math.abs(velocityY)) {
					return false;
				}
				changeMonth(velocityX < 0 ? 1 : -1);
				return true;
			}
		});
		grid.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return swipe.onTouchEvent(event);
			}
		});
		root.addView(grid, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		refreshView();
		return root;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		dayAdapter = null;
		monthTitle = null;
	}

	private TextView headerText(String text) {
		TextView view = new TextView(getActivity());
		view.setGravity(Gravity.CENTER);
		view.setTextSize(18);
		view.setTextColor(Color.BLACK);
		view.setText(text);
		return view;
	}

	private void changeMonth(int delta) {
		int index = year * 12 + month - 1 + delta;
		year = index / 12;
		month = index % 12 + 1;
		refreshView();
		if (caldroidListener != null) {
			caldroidListener.onChangeMonth(month, year);
		}
	}

	/** The days shown: whole weeks from the Sunday on or before the 1st; six weeks if so asked. */
	private void fillDays() {
		days.clear();
		DateTime first = new DateTime(year, month, 1, 0, 0, 0, 0);
		DateTime start = first.minusDays(first.getWeekDay() - 1);
		int count = first.getWeekDay() - 1 + first.getNumDaysInMonth();
		count = sixWeeksInCalendar ? 42 : (count + 6) / 7 * 7;
		for (int i = 0; i < count; i++) {
			days.add(start.plusDays(i));
		}
	}

	private static String key(DateTime dateTime) {
		return dateTime.getYear() + "-" + dateTime.getMonth() + "-" + dateTime.getDay();
	}
}
