/*
 * Stand-in for the wheel picker (com.wheel.WheelView), written from the app's caller
 * (TrajectoryActivity.toTime, R.layout.time_picker): a view from XML that shows the adapter's items
 * around the current one; a vertical drag turns it item by item and it settles on the nearest item
 * with the interpolator set.
 */
package com.wheel;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;

public class WheelView extends View {

	/** Items shown above and below the current one. */
	private static final int SIDE_ITEMS = 2;

	private StrericWheelAdapter adapter;
	private int currentItem;
	private boolean cyclic;
	private Interpolator interpolator;
	private ValueAnimator settle;
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint bandPaint = new Paint();
	private final int itemHeight;
	/** How far the items are dragged from their resting place, in pixels. */
	private float offset;
	private float lastY;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		textPaint.setTextSize(20 * density);
		textPaint.setTextAlign(Paint.Align.CENTER);
		bandPaint.setColor(0xFFDDEEFF);
		itemHeight = (int) (40 * density);
	}

	public void setAdapter(StrericWheelAdapter adapter) {
		this.adapter = adapter;
		currentItem = 0;
		offset = 0;
		requestLayout();
		invalidate();
	}

	public void setCurrentItem(int index) {
		if (adapter != null && index >= 0 && index < adapter.getItemsCount()) {
			currentItem = index;
			offset = 0;
			invalidate();
		}
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void setInterpolator(Interpolator interpolator) {
		this.interpolator = interpolator;
	}

	public String getCurrentItemValue() {
		return adapter == null ? null : adapter.getItem(currentItem);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = (int) textPaint.measureText("0000") + getPaddingLeft() + getPaddingRight();
		if (adapter != null) {
			for (int i = 0; i < adapter.getItemsCount(); i++) {
				width = Math.max(width, (int) textPaint.measureText(adapter.getItem(i)) + itemHeight);
			}
		}
		int height = itemHeight * (2 * SIDE_ITEMS + 1) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float centerY = getHeight() / 2f;
		canvas.drawRect(0, centerY - itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, bandPaint);
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		float baseline = -(textPaint.ascent() + textPaint.descent()) / 2f;
		for (int i = -SIDE_ITEMS - 1; i <= SIDE_ITEMS + 1; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			float y = centerY + i * itemHeight + offset;
			float distance = Math.min(1f, Math.abs(y - centerY) / (itemHeight * (SIDE_ITEMS + 1)));
			textPaint.setColor(i == 0 && offset == 0 ? Color.BLACK
					: Color.argb((int) (255 * (1f - distance)), 96, 96, 96));
			canvas.drawText(adapter.getItem(index), getWidth() / 2f, y + baseline, textPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (settle != null) {
				settle.cancel();
			}
			lastY = event.getY();
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			scrollBy(event.getY() - lastY);
			lastY = event.getY();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			settle = ValueAnimator.ofFloat(offset, 0f);
			if (interpolator != null) {
				settle.setInterpolator(interpolator);
			}
			settle.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					offset = (Float) animation.getAnimatedValue();
					invalidate();
				}
			});
			settle.start();
			return true;
		}
		return super.onTouchEvent(event);
	}

	/** Moves the items by dy pixels, taking the next or previous item as current past half an item. */
	private void scrollBy(float dy) {
		int count = adapter.getItemsCount();
		offset += dy;
		while (offset > itemHeight / 2f) {
			if (!cyclic && currentItem == 0) {
				offset = Math.min(offset, itemHeight / 2f);
				break;
			}
			currentItem = (currentItem - 1 + count) % count;
			offset -= itemHeight;
		}
		while (offset < -itemHeight / 2f) {
			if (!cyclic && currentItem == count - 1) {
				offset = Math.max(offset, -itemHeight / 2f);
				break;
			}
			currentItem = (currentItem + 1) % count;
			offset += itemHeight;
		}
		invalidate();
	}
}
