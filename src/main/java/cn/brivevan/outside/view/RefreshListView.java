package cn.brivevan.outside.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.brivevan.outside.ui.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.duohuo.dhroid.adapter.INetAdapter;

/**
 * A list over a net adapter: pulling down from the top past the header's height and letting go
 * loads page 1 again; scrolling to the end, or tapping the footer, loads the next page while
 * there is more. The header and footer show the state of the adapter's loads.
 */
public class RefreshListView extends android.widget.ListView implements AbsListView.OnScrollListener {
	private static final int DONE = 0; // 头部收起
	private static final int PULL_TO_REFRESH = 1; // 下拉中, 不够高
	private static final int RELEASE_TO_REFRESH = 2; // 松开即刷新
	private static final int REFRESHING = 3; // 正在刷新
	/** The header moves a third of the finger's way. */
	private static final int RATIO = 3;

	private View headView;
	private ProgressBar headProgressBar;
	private TextView tipsTextView;
	private TextView lastUpdatedTextView;
	private int headContentHeight;
	private View footView;
	private ProgressBar footProgressBar;
	private TextView loadMoreView;

	private int state = DONE;
	private boolean isRecored;
	private int startY;

	private ListAdapter adapter;
	private INetAdapter netAdapter;
	private final DataSetObserver loadObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			onLoadFinished();
		}
	};

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		headView = inflater.inflate(R.layout.listview_header, null);
		headProgressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
		// With no parent yet, the header is measured with UNSPECIFIED specs to get its natural
		// height.
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headContentHeight = headView.getMeasuredHeight();
		// A negative top padding equal to its height hides the header above the first row.
		headView.setPadding(0, -headContentHeight, 0, 0);
		// Passing false keeps the header and footer from being selected or clicked as list items.
		addHeaderView(headView, null, false);

		footView = inflater.inflate(R.layout.listview_footer, null);
		footProgressBar = (ProgressBar) footView.findViewById(R.id.pull_to_refresh_progress);
		loadMoreView = (TextView) footView.findViewById(R.id.load_more);
		footView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		addFooterView(footView, null, false);
		setOnScrollListener(this);
		changeHeaderViewByState();
		changeFooterView();
	}

	/**
	 * A net adapter is followed: each of its loads ends with a change of its data, which settles
	 * the header and the footer.
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		// The observer was registered only on a net adapter, so only a net adapter needs
		// unregistering.
		if (this.adapter != null && netAdapter != null) {
			this.adapter.unregisterDataSetObserver(loadObserver);
		}
		this.adapter = adapter;
		netAdapter = adapter instanceof INetAdapter ? (INetAdapter) adapter : null;
		if (netAdapter != null) {
			adapter.registerDataSetObserver(loadObserver);
		}
		// The observer is attached before the list takes the adapter.
		super.setAdapter(adapter);
		changeFooterView();
	}

	/**
	 * The adapter given to setAdapter, if it is a net adapter; else null.
	 */
	public INetAdapter getNetAdapter() {
		return netAdapter;
	}

	private void onLoadFinished() {
		// Any data change counts as the end of a load. A change that is not a page-1 reload only
		// updates the footer.
		if (state == REFRESHING) {
			state = DONE;
			lastUpdatedTextView.setText("最近更新: " + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
			changeHeaderViewByState();
		}
		changeFooterView();
	}

	private void refresh() {
		// The header is held open until the adapter reports a change. If there is no net adapter,
		// it closes at once.
		state = REFRESHING;
		changeHeaderViewByState();
		if (netAdapter != null) {
			netAdapter.refresh();
		} else {
			onLoadFinished();
		}
	}

	private void loadMore() {
		// Nothing happens during a refresh, while a page is loading, or when there is nothing
		// more, so repeated scroll-end events do not stack loads.
		if (netAdapter != null && state != REFRESHING && netAdapter.hasMore() && !netAdapter.isLoading()) {
			netAdapter.showNext();
			changeFooterView();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (getFirstVisiblePosition() == 0) {
				isRecored = true;
				startY = (int) event.getY();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int tempY = (int) event.getY();
			// If the gesture began away from the top, the start point is taken once the list
			// reaches the top.
			if (!isRecored && getFirstVisiblePosition() == 0) {
				isRecored = true;
				startY = tempY;
			}
			if (isRecored && state != REFRESHING) {
				// With a 120 px header, dragging 360 px gives pulled = 120, which crosses into
				// release-to-refresh.
				int pulled = (tempY - startY) / RATIO;
				if (pulled <= 0) {
					state = DONE;
				} else {
					state = pulled >= headContentHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
					// Keeps the header row on screen while it is being pulled.
					setSelection(0);
				}
				changeHeaderViewByState();
				if (state != DONE) {
					// The padding runs from -height at rest up to 0 at the threshold; pulling
					// further adds blank space above the header.
					headView.setPadding(0, pulled - headContentHeight, 0, 0);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Releasing below the threshold closes the header without loading.
			if (state == RELEASE_TO_REFRESH) {
				refresh();
			} else if (state == PULL_TO_REFRESH) {
				state = DONE;
				changeHeaderViewByState();
			}
			isRecored = false;
			break;
		}
		return super.onTouchEvent(event);
	}

	private void changeHeaderViewByState() {
		switch (state) {
		case PULL_TO_REFRESH:
			headProgressBar.setVisibility(View.GONE);
			tipsTextView.setText("下拉刷新");
			break;
		case RELEASE_TO_REFRESH:
			headProgressBar.setVisibility(View.GONE);
			tipsTextView.setText("松开刷新");
			break;
		case REFRESHING:
			// While refreshing, the header is shown at its natural height, not at the pulled
			// height.
			headView.setPadding(0, 0, 0, 0);
			headProgressBar.setVisibility(View.VISIBLE);
			tipsTextView.setText("正在刷新...");
			break;
		default:
			headView.setPadding(0, -headContentHeight, 0, 0);
			headProgressBar.setVisibility(View.GONE);
			tipsTextView.setText("下拉刷新");
			break;
		}
	}

	/**
	 * Loading: a spinner; more to load: "加载更多"; nothing more (or no net adapter): nothing.
	 */
	private void changeFooterView() {
		// During a refresh the spinner shows in the header, not the footer.
		boolean loading = netAdapter != null && netAdapter.isLoading() && state != REFRESHING;
		boolean more = netAdapter != null && netAdapter.hasMore();
		footProgressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
		loadMoreView.setVisibility(loading || more ? View.VISIBLE : View.GONE);
		loadMoreView.setText(loading ? "正在加载..." : "加载更多");
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the header and footer, so this fires when the footer comes into view
		// and the scroll stops.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			loadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
