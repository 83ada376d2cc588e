package cn.brivevan.outside.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * The A–Z index down the side of a contact list. Touching or sliding over a letter reports it to
 * the listener and shows it large in the given TextView until the finger lifts.
 */
public class SideBar extends View {
	/**
	 * 27 entries, with "#" last. Each one gets an equal share of the view's height.
	 */
	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P",
			"Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };
	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	private int choose = -1; // 选中的字母
	private Paint paint = new Paint();
	private TextView mTextDialog;

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The TextView that shows the letter being touched.
	 */
	public void setTextView(TextView mTextDialog) {
		this.mTextDialog = mTextDialog;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		int width = getWidth();
		// A 540 px tall view gives 20 px per letter.
		float singleHeight = (float) height / LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			// The paint is reset for each letter so the bold and blue of the chosen letter do not
			// carry over to the next.
			paint.reset();
			paint.setAntiAlias(true);
			// The text size is 80% of the slot height, but never more than 80% of the width.
			paint.setTextSize(Math.min(singleHeight * 0.8f, width * 0.8f));
			if (i == choose) {
				paint.setColor(Color.parseColor("#3399FF"));
				paint.setTypeface(Typeface.DEFAULT_BOLD);
			} else {
				paint.setColor(Color.parseColor("#666666"));
			}
			float xPos = width / 2 - paint.measureText(LETTERS[i]) / 2;
			// Ascent is negative, so subtracting (descent + ascent) / 2 puts the text's vertical
			// centre on the slot's centre.
			float yPos = singleHeight * i + singleHeight / 2 - (paint.descent() + paint.ascent()) / 2;
			canvas.drawText(LETTERS[i], xPos, yPos, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// 点击y坐标所占总高度的比例*LETTERS数组的长度就等于点击LETTERS中的个数
		int letterIndex = (int) (event.getY() / getHeight() * LETTERS.length);
		// Lifting or cancelling clears the choice, so touching the same letter again reports it
		// again.
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			setBackgroundColor(Color.TRANSPARENT);
			choose = -1;
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.INVISIBLE);
			}
		} else {
			setBackgroundColor(Color.parseColor("#33000000"));
			// The listener is told only when the letter changes. A finger above or below the view
			// gives an out-of-range index and is ignored.
			if (letterIndex != choose && letterIndex >= 0 && letterIndex < LETTERS.length) {
				if (onTouchingLetterChangedListener != null) {
					onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[letterIndex]);
				}
				if (mTextDialog != null) {
					mTextDialog.setText(LETTERS[letterIndex]);
					mTextDialog.setVisibility(View.VISIBLE);
				}
				choose = letterIndex;
			}
		}
		invalidate();
		// Consuming every event keeps the moves and the final lift of the gesture coming to this
		// view.
		return true;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}
}
