/*
 * A TextView that opens a dialog with date and time pickers when clicked. It writes the chosen
 * value back as yyyy-MM-dd HH:mm. The click handler parses the current text into the time
 * Calendar. showDialog seeds the pickers from that Calendar and writes them back into it on
 * confirm. Confirm then compares the choice with the current time at minute precision, and rejects
 * it with a message unless it is strictly later.
 */
package cn.brivevan.outside.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.brivevan.outside.ui.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Clicking opens a date and time picker. The chosen time must be later than the current minute.
 */
public class DatetimeTextView extends TextView {
	/**
	 * Static, so every instance and any outside caller share one formatter. The text is both
	 * parsed and written with it.
	 */
	public static final SimpleDateFormat format = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm", Locale.CHINA);

	/**
	 * Public and reset from the text on every click. After a confirm it holds the picked minute.
	 */
	public Calendar time = Calendar.getInstance(Locale.CHINA);

	private DatePicker datePicker;
	private TimePicker timePicker;

	public DatetimeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is read from the clicked view, which is this view itself.
				String timeStr = ((TextView) v).getText().toString();
				try {
					// The text is parsed back so the dialog opens on the shown date and time. If it
					// does not parse, it falls back to now.
					time.setTime(format.parse(timeStr));
				} catch (ParseException e) {
					time.setTime(new Date());
				}

				showDialog(v);
			}
		});
	 
	}
 
	private void showDialog(final View v) {
		LinearLayout dateTimeLayout = (LinearLayout) LayoutInflater.from(getContext())
				.inflate(R.layout.datetime_dialog, null);

		datePicker = (DatePicker) dateTimeLayout.findViewById(R.id.DatePicker);
		timePicker = (TimePicker) dateTimeLayout.findViewById(R.id.TimePicker);
		// The 24-hour view lets HOUR_OF_DAY (0 to 23) pass straight to the picker, matching the HH
		// pattern.
		timePicker.setIs24HourView(true);

		// Calendar.MONTH and DatePicker months both count from 0, so March passes as 2 with no
		// adjustment.
		datePicker.updateDate(time.get(Calendar.YEAR),
				time.get(Calendar.MONTH), time.get(Calendar.DAY_OF_MONTH));
		timePicker.setCurrentHour(time.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(time.get(Calendar.MINUTE));
        
		new AlertDialog.Builder(getContext()).setTitle("设置日期时间")
				.setView(dateTimeLayout)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// "Now" is taken when confirm is pressed, not when the dialog opened.
						Date now = new Date();
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm");
						
						final String nowTime = sdf.format(now);
						
						// Clearing focus makes the pickers apply any value still being edited
						// before it is read.
						datePicker.clearFocus();
						timePicker.clearFocus();
						
						// time is updated before the check, so a rejected choice stays in time
						// while the text is unchanged. The next click resets time from the text.
						time.set(Calendar.YEAR, datePicker.getYear());
						time.set(Calendar.MONTH, datePicker.getMonth());
						time.set(Calendar.DAY_OF_MONTH,datePicker.getDayOfMonth());
						time.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
						time.set(Calendar.MINUTE, timePicker.getCurrentMinute());
						// 选择时间
						String chosenTime = format.format(time.getTime());
						
						Calendar c1 = Calendar.getInstance();
						Calendar c2 = Calendar.getInstance();
						try {
							// Both strings go back through the minute-only pattern, so the seconds
							// are dropped. Example: at 10:30:45, now becomes 10:30. Picking 10:30
							// is equal, not after, and is rejected; 10:31 is accepted.
							c1.setTime(sdf.parse(chosenTime));
							c2.setTime(sdf.parse(nowTime));
							// 点击的时间小于当前时间
							Boolean isLater = c1.after(c2);
							if (isLater == false) {
								new AlertDialog.Builder(getContext())
										.setTitle("提示")
										.setMessage("选择时间小于当前时间，请重新选择")
										.setPositiveButton("确定",
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int which) {
													}
												}).show();
								// Leaves without writing the text, so the field keeps its old
								// value.
								return;
							}
						} catch (ParseException e) {
							// If parsing fails, the check is skipped and the choice is still
							// written below.
							e.printStackTrace();
						}
						((TextView) v).setText(format.format(time.getTime()));
						dialog.dismiss();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		}).show();
	}
}
