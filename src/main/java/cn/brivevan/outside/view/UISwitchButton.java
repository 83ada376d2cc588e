package cn.brivevan.outside.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * An on/off switch: a rounded track, green when checked and grey when not, with a white knob at
 * the right when checked and at the left when not. A tap toggles it, as with any CheckBox.
 */
public class UISwitchButton extends CheckBox {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public UISwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		// The drawing depends only on the checked state, so each change must redraw.
		invalidate();
	}

	/**
	 * 52 x 30 dp unless the layout sets an exact size.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// resolveSize keeps an exact size given by the layout. With wrap_content the size is
		// capped by the parent: 104×60 px at density 2.0.
		setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
				resolveSize((int) (30 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float width = getWidth();
		float height = getHeight();
		// A radius of half the height makes both ends of the track full semicircles.
		float r = height / 2;
		rect.set(0, 0, width, height);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(isChecked() ? Color.parseColor("#4CD964") : Color.parseColor("#D6D6D6"));
		canvas.drawRoundRect(rect, r, r, paint);
		float cx = isChecked() ? width - r : r;
		paint.setColor(Color.WHITE);
		// The knob is 2 px smaller than the track, leaving a coloured rim. It is drawn filled
		// first, then outlined in grey at the same size.
		canvas.drawCircle(cx, r, r - 2, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		paint.setColor(Color.parseColor("#AAAAAA"));
		canvas.drawCircle(cx, r, r - 2, paint);
	}
}
