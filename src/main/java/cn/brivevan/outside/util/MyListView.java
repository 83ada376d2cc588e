package cn.brivevan.outside.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.brivevan.outside.ui.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新的ListView：列表在顶部时下拉出现刷新头，拉过刷新头的高度后松开开始刷新，
 * 刷新完成后调用onRefreshComplete()收起刷新头。设置了OnRefreshListener才能下拉。
 *
 */
public class MyListView extends ListView {

	private static final int RELEASE_TO_REFRESH = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int DONE = 3;
	// 手指移动距离与刷新头移动距离的比例
	private static final int RATIO = 3;

	private LinearLayout headView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private TextView tipsTextView;
	private TextView lastUpdatedTextView;
	private RotateAnimation animation;
	private RotateAnimation reverseAnimation;

	private int headContentHeight;
	private int startY;
	// 本次触摸是否从列表顶部开始记录了起点
	private boolean isRecored;
	private int state = DONE;
	private boolean isBack;

	private OnRefreshListener refreshListener;

	public interface OnRefreshListener {
		void onRefresh();
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.head, null);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageViews);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBars);
		tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextViews);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextViews);

		// measure(0, 0) means UNSPECIFIED in both directions, which gives the header's natural
		// height before any layout.
		headView.measure(0, 0);
		headContentHeight = headView.getMeasuredHeight();
		// A top padding of minus the header height hides it above the list.
		headView.setPadding(0, -headContentHeight, 0, 0);
		// The header is not selectable and carries no data.
		addHeaderView(headView, null, false);

		animation = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(250);
		animation.setFillAfter(true);
		reverseAnimation = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		reverseAnimation.setDuration(200);
		reverseAnimation.setFillAfter(true);
		changeHeaderViewByState();
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/**
	 * 刷新完成，收起刷新头并显示更新时间
	 */
	public void onRefreshComplete() {
		state = DONE;
		lastUpdatedTextView.setText(getResources().getString(R.string.updated_at,
				new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())));
		changeHeaderViewByState();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (refreshListener != null) {
			int y = (int) event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A pull can only start while the first row is visible.
				if (getFirstVisiblePosition() == 0) {
					isRecored = true;
					startY = y;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Released before the threshold, so the header collapses without a refresh.
				if (state == PULL_TO_REFRESH) {
					state = DONE;
					changeHeaderViewByState();
				} else if (state == RELEASE_TO_REFRESH) {
					state = REFRESHING;
					changeHeaderViewByState();
					refreshListener.onRefresh();
				}
				// These flags are reset for every gesture.
				isRecored = false;
				isBack = false;
				break;
			case MotionEvent.ACTION_MOVE:
				// A touch that began lower in the list starts counting here once the list reaches
				// the top.
				if (!isRecored && getFirstVisiblePosition() == 0) {
					isRecored = true;
					startY = y;
				}
				if (state != REFRESHING && isRecored) {
					// Example: with RATIO 3, a 180px finger move gives an offset of 60; with a
					// 60px header that is the release threshold.
					int offset = (y - startY) / RATIO;
					if (state == RELEASE_TO_REFRESH) {
						// Keeps the list pinned at the top while the header is being pulled.
						setSelection(0);
						if (offset < headContentHeight && offset > 0) {
							state = PULL_TO_REFRESH;
							// isBack marks a move from release back to pull, so the arrow turns
							// back once.
							isBack = true;
							changeHeaderViewByState();
						} else if (offset <= 0) {
							state = DONE;
							changeHeaderViewByState();
						}
					} else if (state == PULL_TO_REFRESH) {
						setSelection(0);
						if (offset >= headContentHeight) {
							state = RELEASE_TO_REFRESH;
							changeHeaderViewByState();
						} else if (offset <= 0) {
							state = DONE;
							changeHeaderViewByState();
						}
					} else if (state == DONE && offset > 0) {
						state = PULL_TO_REFRESH;
						changeHeaderViewByState();
					}
					if (state == PULL_TO_REFRESH || state == RELEASE_TO_REFRESH) {
						// Padding offset minus header height: an offset of 0 hides the header, an
						// offset equal to the height shows it fully, and a larger offset adds a
						// gap above it.
						headView.setPadding(0, offset - headContentHeight, 0, 0);
					}
				}
				break;
			}
		}
		// Events always reach the ListView, so normal scrolling keeps working.
		return super.onTouchEvent(event);
	}

	/**
	 * 按状态更新刷新头
	 */
	private void changeHeaderViewByState() {
		switch (state) {
		case RELEASE_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			arrowImageView.clearAnimation();
			arrowImageView.startAnimation(animation);
			tipsTextView.setText(R.string.release_to_refresh);
			break;
		case PULL_TO_REFRESH:
			progressBar.setVisibility(View.GONE);
			arrowImageView.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			if (isBack) {
				isBack = false;
				arrowImageView.startAnimation(reverseAnimation);
			}
			tipsTextView.setText(R.string.pull_to_refresh);
			break;
		case REFRESHING:
			// Padding 0 keeps the header fully shown while refreshing.
			headView.setPadding(0, 0, 0, 0);
			progressBar.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.GONE);
			tipsTextView.setText(R.string.refreshing);
			break;
		case DONE:
			headView.setPadding(0, -headContentHeight, 0, 0);
			progressBar.setVisibility(View.GONE);
			arrowImageView.clearAnimation();
			tipsTextView.setText(R.string.pull_to_refresh);
			break;
		}
	}
}
