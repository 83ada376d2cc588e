package cn.brivevan.outside.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 月历控件：第一行是星期，下面六行是当月日期，点击日期选中。
 * 单选时起止日期都是点击的那一天；多选（setSelectMore(true)）时第一次点击为开始日期、第二次为结束日期。
 *
 */
public class CalendarView extends View {

	private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };
	private static final int ROWS = 7; // 星期一行 + 日期六行

	/**
	 * This one Calendar is shared by the helpers below. Each helper resets it from curDate first,
	 * so calls do not depend on each other. Use it from the UI thread only.
	 */
	private final Calendar calendar = Calendar.getInstance();
	private Date curDate; // 当前显示月份的1号
	/**
	 * today is fixed at construction, at midnight; it does not move if the view outlives the day.
	 */
	private Date today;
	private Date downDate; // 最后点击的日期
	private Date selectedStartDate;
	private Date selectedEndDate;
	private boolean selectMore = false;
	private OnItemClickListener onItemClickListener;

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float density;

	public interface OnItemClickListener {
		void OnItemClick(Date selectedStartDate, Date selectedEndDate, Date downDate);
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = getResources().getDisplayMetrics().density;
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(15 * density);
		// Dates are kept at midnight so equals() against dateOfDay results works in onDraw and
		// isSelected.
		today = dayOf(new Date());
		setCalendarData(today);
	}

	public void setSelectMore(boolean selectMore) {
		this.selectMore = selectMore;
	}

	public boolean isSelectMore() {
		return selectMore;
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	/**
	 * 显示date所在的月份
	 */
	public void setCalendarData(Date date) {
		calendar.setTime(dayOf(date));
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		curDate = calendar.getTime();
		invalidate();
	}

	/**
	 * 当前显示的年月，格式为yyyy-MM
	 */
	public String getYearAndmonth() {
		return new SimpleDateFormat("yyyy-MM").format(curDate);
	}

	/**
	 * 显示上一个月，返回新的年月（yyyy-MM）
	 */
	public String clickLeftMonth() {
		return moveMonth(-1);
	}

	/**
	 * 显示下一个月，返回新的年月（yyyy-MM）
	 */
	public String clickRightMonth() {
		return moveMonth(1);
	}

	private String moveMonth(int amount) {
		calendar.setTime(curDate);
		// Moving from curDate, which is always day 1, avoids overflow such as the 31st shifting
		// into a short month.
		calendar.add(Calendar.MONTH, amount);
		curDate = calendar.getTime();
		invalidate();
		return getYearAndmonth();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			// An unbounded width falls back to 320dp.
			width = (int) (320 * density);
		}
		// Example: width 700 gives height 600, so cells are 100 wide by about 85.7 high over 7
		// rows.
		int height = width * 6 / 7; // 每格宽:高 = 7:6
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
			height = MeasureSpec.getSize(heightMeasureSpec);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cellW = getWidth() / 7f;
		float cellH = getHeight() / (float) ROWS;
		// ascent is negative, so subtracting half of (descent + ascent) centres the text on the
		// cell middle.
		float textOffset = (textPaint.descent() + textPaint.ascent()) / 2;
		// 星期
		bgPaint.setColor(Color.rgb(0xEE, 0xEE, 0xEE));
		canvas.drawRect(0, 0, getWidth(), cellH, bgPaint);
		textPaint.setColor(Color.rgb(0x66, 0x66, 0x66));
		for (int i = 0; i < 7; i++) {
			canvas.drawText(WEEK[i], cellW * i + cellW / 2, cellH / 2 - textOffset, textPaint);
		}
		// 日期
		int first = firstDayOffset();
		int days = daysInMonth();
		for (int d = 1; d <= days; d++) {
			// Example: if the 1st falls on a Wednesday, first is 3, so day 1 goes to column 3 and
			// day 5 to column 0 of the next row.
			int index = first + d - 1;
			float left = cellW * (index % 7);
			// The +1 skips the week-name row. Six date rows fit the worst case: offset 6 plus 31
			// days needs 37 of 42 cells.
			float top = cellH * (index / 7 + 1);
			Date date = dateOfDay(d);
			boolean selected = isSelected(date);
			if (selected) {
				bgPaint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
				canvas.drawCircle(left + cellW / 2, top + cellH / 2, Math.min(cellW, cellH) / 2 - 2, bgPaint);
				textPaint.setColor(Color.WHITE);
			} else if (date.equals(today)) {
				textPaint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
			} else {
				textPaint.setColor(Color.rgb(0x22, 0x22, 0x22));
			}
			canvas.drawText(String.valueOf(d), left + cellW / 2, top + cellH / 2 - textOffset, textPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Consume ACTION_DOWN, or ACTION_UP is never delivered.
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			Date date = dateAt(event.getX(), event.getY());
			if (date != null) {
				selectDate(date);
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	private void selectDate(Date date) {
		downDate = date;
		if (!selectMore) {
			selectedStartDate = date;
			selectedEndDate = date;
		} else if (selectedStartDate == null || selectedEndDate != null) {
			selectedStartDate = date;
			selectedEndDate = null;
		} else if (date.before(selectedStartDate)) {
			selectedEndDate = selectedStartDate;
			selectedStartDate = date;
		} else {
			selectedEndDate = date;
		}
		invalidate();
		if (onItemClickListener != null) {
			// In multi-select, selectedEndDate is null after the first tap.
			onItemClickListener.OnItemClick(selectedStartDate, selectedEndDate, downDate);
		}
	}

	/**
	 * 坐标处的日期，点在星期行或空白格上时为null
	 */
	private Date dateAt(float x, float y) {
		if (getWidth() == 0 || getHeight() == 0) {
			return null;
		}
		int col = (int) (x / (getWidth() / 7f));
		int row = (int) (y / (getHeight() / (float) ROWS));
		// Row 0 is the week-name row, so taps there select nothing.
		if (row < 1 || row >= ROWS || col < 0 || col > 6) {
			return null;
		}
		// This is the inverse of the onDraw layout. Example: first 3, row 1, col 3 gives day 1.
		int day = (row - 1) * 7 + col - firstDayOffset() + 1;
		if (day < 1 || day > daysInMonth()) {
			return null;
		}
		return dateOfDay(day);
	}

	private boolean isSelected(Date date) {
		if (selectedStartDate == null) {
			return false;
		}
		if (selectedEndDate == null) {
			return date.equals(selectedStartDate);
		}
		// Both ends of the range are included.
		return !date.before(selectedStartDate) && !date.after(selectedEndDate);
	}

	private int firstDayOffset() {
		calendar.setTime(curDate);
		// The result runs from 0 for Sunday to 6 for Saturday, matching the WEEK order.
		return calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
	}

	private int daysInMonth() {
		calendar.setTime(curDate);
		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	private Date dateOfDay(int day) {
		calendar.setTime(curDate);
		calendar.set(Calendar.DAY_OF_MONTH, day);
		return calendar.getTime();
	}

	private static Date dayOf(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}
}
