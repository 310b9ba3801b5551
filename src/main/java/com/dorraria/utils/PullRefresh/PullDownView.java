/*
 * Places a pull-down header above a ListView in a vertical LinearLayout and intercepts touches to
 * track the pull, moving the header through IDLE, PULL, RELEASE and REFRESHING. setState reveals
 * the header by changing its top margin according to the pull distance. The owner reports finished
 * work through the notify methods: notifyDidRefresh returns the header to IDLE, and notifyDidLoad
 * or notifyDidMore resets the footer. fetchingMore blocks a second load until one of those is
 * called.
 */
package com.dorraria.utils.PullRefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solnotec.dorraria.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新、上拉加载更多的列表：头部拉过自身高度松开即刷新，滚到最后一行或点底部即加载更多
 */
public class PullDownView extends LinearLayout implements AbsListView.OnScrollListener {
	public interface OnPullDownListener {
		void onRefresh();

		void onMore();
	}

	/**
	 * IDLE hides the header, PULL and RELEASE make it follow the finger, and REFRESHING holds it
	 * fully open until notifyDidRefresh.
	 */
	private static final int IDLE = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;
	private View header, footer, headerLoading, footerLoading;
	private ImageView arrow;
	private TextView headerText, headerDate, footerText;
	private ListView listView;
	private OnPullDownListener listener;
	private boolean autoFetchMore;
	private int autoFetchIndex;
	// 首次加载完成前也算“加载中”
	private boolean fetchingMore = true;
	private int state = IDLE;
	private int headerHeight;
	private float downY;

	public PullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater inflater = LayoutInflater.from(context);
		header = inflater.inflate(R.layout.pulldown_header, this, false);
		arrow = (ImageView) header.findViewById(R.id.pulldown_header_arrow);
		headerText = (TextView) header.findViewById(R.id.pulldown_header_text);
		headerDate = (TextView) header.findViewById(R.id.pulldown_header_date);
		headerLoading = header.findViewById(R.id.pulldown_header_loading);
		// The header layout must declare a fixed height; wrap_content or match_parent would make
		// headerHeight negative.
		headerHeight = header.getLayoutParams().height;
		addView(header);
		listView = new ListView(context) {
			// 点底部即加载更多，不交给外部的OnItemClickListener
			@Override
			public boolean performItemClick(View view, int position, long id) {
				if (view != footer) return super.performItemClick(view, position, id);
				more();
				return true;
			}
		};
		listView.setOnScrollListener(this);
		// The footer is added here, before any caller can set an adapter, so it is always the last
		// position counted by the list.
		footer = inflater.inflate(R.layout.pulldown_footer, listView, false);
		footerText = (TextView) footer.findViewById(R.id.pulldown_footer_text);
		footerLoading = footer.findViewById(R.id.pulldown_footer_loading);
		listView.addFooterView(footer);
		addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Starting in IDLE hides the header and places it one header height above its resting
		// position.
		setState(IDLE, 0);
	}

	/**
	 * Callers set their adapter and item listener on this inner list; footer taps never reach that
	 * listener.
	 */
	public ListView getListView() {
		return listView;
	}

	public void setOnPullDownListener(OnPullDownListener listener) {
		this.listener = listener;
	}

	// index：离最后一行还有几行时开始加载更多（1 即最后一行）
	public void enableAutoFetchMore(boolean enable, int index) {
		autoFetchMore = enable;
		autoFetchIndex = index;
	}

	public void notifyDidLoad() {
		// This also clears the initial fetchingMore flag, so loading more becomes possible only
		// after the first load has been reported.
		showFooter(false);
	}

	public void notifyDidRefresh() {
		// Records the refresh time as month-day hour:minute, then collapses the header.
		headerDate.setText("更新于：" + new SimpleDateFormat("MM-dd HH:mm").format(new Date()));
		setState(IDLE, 0);
	}

	public void notifyDidMore() {
		showFooter(false);
	}

	private void showFooter(boolean loading) {
		fetchingMore = loading;
		footerLoading.setVisibility(loading ? VISIBLE : GONE);
		footerText.setText(loading ? "加载中..." : "更多");
	}

	private void setState(int s, int pulled) {
		state = s;
		LayoutParams params = (LayoutParams) header.getLayoutParams();
		// The margin is the pull minus the header height, with the pull capped at twice the
		// height. With a 60px header, a 30px pull gives -30 (half shown), 60 gives 0 (fully
		// shown), and 200 is capped at 120 - 60 = 60. REFRESHING ignores the pull and pins the
		// margin at 0.
		params.topMargin = s == REFRESHING ? 0 : Math.min(pulled, headerHeight * 2) - headerHeight;
		header.setLayoutParams(params);
		header.setVisibility(s == IDLE ? GONE : VISIBLE);
		arrow.setVisibility(s == REFRESHING ? GONE : VISIBLE);
		arrow.setImageResource(s == RELEASE ? R.drawable.z_arrow_up : R.drawable.z_arrow_down);
		headerLoading.setVisibility(s == REFRESHING ? VISIBLE : GONE);
		headerText.setText(s == REFRESHING ? "正在刷新..." : s == RELEASE ? "松开刷新" : "下拉刷新");
	}

	private void more() {
		// Returns early while a load is running or when no listener is set, so a footer tap and a
		// scroll to the end cannot start two loads.
		if (fetchingMore || listener == null) return;
		showFooter(true);
		listener.onMore();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// While refreshing, or when no listener is set, touches go straight to the list, so the
		// header cannot be pulled again.
		if (state == REFRESHING || listener == null) return super.dispatchTouchEvent(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// The header moves half as far as the finger: a 120px drag gives 60. The cast applies
			// to the difference, and the division is then integer.
			int pulled = (int) (ev.getY() - downY) / 2;
			// The list counts as at the top when its first row is visible and not scrolled past,
			// or when it has no children.
			boolean top = listView.getFirstVisiblePosition() == 0
					&& (listView.getChildCount() == 0 || listView.getChildAt(0).getTop() >= 0);
			// Once a pull has started it keeps following the finger, even if the list no longer
			// reports being at the top.
			if (pulled > 0 && (top || state != IDLE)) {
				setState(pulled >= headerHeight ? RELEASE : PULL, pulled);
				// Returning true consumes the move, so the list does not scroll while the header
				// is being pulled.
				return true;
			}
			// Dragging back to the starting point or above cancels the pull and hides the header.
			if (state != IDLE) setState(IDLE, 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (state == IDLE) break;
			// Only a pull past the header height starts a refresh; letting go earlier just
			// collapses the header.
			if (state == RELEASE) {
				setState(REFRESHING, 0);
				listener.onRefresh();
			} else {
				setState(IDLE, 0);
			}
			// 拉动已被头部消费，列表行不再响应点击
			ev.setAction(MotionEvent.ACTION_CANCEL);
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && autoFetchMore
				&& view.getLastVisiblePosition() >= view.getCount() - 1 - autoFetchIndex) {
			more();
		}
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
