package cn.brivevan.outside.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.brivevan.outside.ui.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 可下拉刷新的容器（竖直LinearLayout）：顶部加一个隐藏的刷新头，里面的内容（如ScrollView）
 * 滚动到顶部时继续下拉，刷新头露出；拉过刷新头的高度后松开开始刷新，回调RefreshListener，
 * 刷新完成后调用finishRefresh()收起刷新头。设置了RefreshListener才能下拉。
 *
 */
public class RefreshableScollView extends LinearLayout {

	private static final int STATUS_PULL_TO_REFRESH = 0;
	private static final int STATUS_RELEASE_TO_REFRESH = 1;
	private static final int STATUS_REFRESHING = 2;
	private static final int STATUS_REFRESH_FINISHED = 3;

	private View header;
	private ImageView arrow;
	private ProgressBar progressBar;
	private TextView description;
	private TextView updateAt;

	private MarginLayoutParams headerLayoutParams;
	// 刷新头完全隐藏时的topMargin（负的刷新头高度）
	private int hideHeaderHeight;
	private int touchSlop;
	private float yDown;
	private int currentStatus = STATUS_REFRESH_FINISHED;
	private int lastStatus = currentStatus;
	private boolean loadOnce;

	private RefreshListener mListener;

	public interface RefreshListener {
		void onRefresh(RefreshableScollView view);
	}

	public RefreshableScollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// Inflating against this gives the header LinearLayout margin params, which onLayout casts
		// to MarginLayoutParams; the header is added at index 0 below.
		header = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh, this, false);
		arrow = (ImageView) header.findViewById(R.id.arrow);
		progressBar = (ProgressBar) header.findViewById(R.id.progress_bar);
		description = (TextView) header.findViewById(R.id.description);
		updateAt = (TextView) header.findViewById(R.id.updated_at);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		addView(header, 0);
		updateHeaderView();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// The header height is known only after the first layout, so hiding it runs once.
		if (changed && !loadOnce && header.getHeight() > 0) {
			hideHeaderHeight = -header.getHeight();
			headerLayoutParams = (MarginLayoutParams) header.getLayoutParams();
			headerLayoutParams.topMargin = hideHeaderHeight;
			header.setLayoutParams(headerLayoutParams);
			loadOnce = true;
		}
	}

	public void setRefreshListener(RefreshListener listener) {
		mListener = listener;
	}

	/**
	 * 刷新完成，收起刷新头
	 */
	public void finishRefresh() {
		currentStatus = STATUS_REFRESH_FINISHED;
		updateAt.setText(getResources().getString(R.string.updated_at,
				new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())));
		hideHeader();
		updateHeaderView();
		lastStatus = currentStatus;
	}

	/**
	 * 内容已滚动到顶部（或不能滚动）且不在刷新中时才能下拉
	 */
	private boolean canPull() {
		// Before the first layout headerLayoutParams is still null, so pulling is refused.
		if (mListener == null || !loadOnce || currentStatus == STATUS_REFRESHING) {
			return false;
		}
		// The content is the child after the header. Only its scrollY is checked, so it must be
		// the view that scrolls, such as a ScrollView.
		View content = getChildCount() > 1 ? getChildAt(1) : null;
		return content == null || content.getScrollY() == 0;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Raw screen Y is used because this view itself moves as topMargin changes.
			yDown = event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Only a downward move beyond touchSlop is intercepted; taps and small moves go to the
			// content.
			if (canPull() && event.getRawY() - yDown > touchSlop) {
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!canPull()) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			yDown = event.getRawY();
			return true;
		case MotionEvent.ACTION_MOVE:
			int distance = (int) (event.getRawY() - yDown);
			// Moving up while the header is hidden is left unconsumed.
			if (distance <= 0 && headerLayoutParams.topMargin <= hideHeaderHeight) {
				return false;
			}
			// 拉动距离的一半作为刷新头的移动距离
			int topMargin = distance / 2 + hideHeaderHeight;
			currentStatus = topMargin > 0 ? STATUS_RELEASE_TO_REFRESH : STATUS_PULL_TO_REFRESH;
			// The header is never pushed above its hidden position.
			headerLayoutParams.topMargin = Math.max(topMargin, hideHeaderHeight);
			header.setLayoutParams(headerLayoutParams);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (currentStatus == STATUS_RELEASE_TO_REFRESH) {
				currentStatus = STATUS_REFRESHING;
				headerLayoutParams.topMargin = 0;
				header.setLayoutParams(headerLayoutParams);
				updateHeaderView();
				lastStatus = currentStatus;
				mListener.onRefresh(this);
				// The header view was already updated above, so the check at the end is skipped.
				return true;
			} else if (currentStatus == STATUS_PULL_TO_REFRESH) {
				currentStatus = STATUS_REFRESH_FINISHED;
				hideHeader();
			}
			break;
		}
		// The header is updated only on a status change, so the arrow animation does not restart
		// on every move.
		if (currentStatus != lastStatus) {
			updateHeaderView();
			lastStatus = currentStatus;
		}
		return true;
	}

	private void hideHeader() {
		// headerLayoutParams is null until the first layout.
		if (headerLayoutParams != null) {
			headerLayoutParams.topMargin = hideHeaderHeight;
			header.setLayoutParams(headerLayoutParams);
		}
	}

	/**
	 * 按状态更新刷新头的文字和箭头
	 */
	private void updateHeaderView() {
		if (currentStatus == STATUS_PULL_TO_REFRESH) {
			description.setText(R.string.pull_to_refresh);
			arrow.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			rotateArrow(-180, 0);
		} else if (currentStatus == STATUS_RELEASE_TO_REFRESH) {
			description.setText(R.string.release_to_refresh);
			arrow.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			rotateArrow(0, -180);
		} else if (currentStatus == STATUS_REFRESHING) {
			description.setText(R.string.refreshing);
			progressBar.setVisibility(View.VISIBLE);
			arrow.clearAnimation();
			arrow.setVisibility(View.GONE);
		} else {
			description.setText(R.string.pull_to_refresh);
			progressBar.setVisibility(View.GONE);
			arrow.clearAnimation();
			arrow.setVisibility(View.VISIBLE);
		}
	}

	private void rotateArrow(float from, float to) {
		RotateAnimation animation = new RotateAnimation(from, to,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(100);
		// fillAfter keeps the arrow at its end angle.
		animation.setFillAfter(true);
		arrow.startAnimation(animation);
	}
}
