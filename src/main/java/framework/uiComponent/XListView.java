/*
 * Extends ListView with a zero-height header that grows as the user drags down from the top, and a
 * footer that starts loading more. onTouchEvent measures vertical movement, resizes the header and
 * decides on release whether to refresh; the scroll listener and the footer click start loading.
 * The pullRefreshing and pullLoading flags block a second refresh or load until the caller runs
 * stopRefresh or stopLoadMore. setHeaderState and setFooterLoading set the matching look of the
 * header and footer.
 */
package framework.uiComponent;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alleria.R;

/**
 * 下拉刷新、加载更多的ListView
 * 
 * 头部(位置0)下拉超过其内容高度后松开即刷新(onRefresh)；
 * 点击底部或滚动停在列表末尾即加载更多(onLoadMore)。
 * 刷新、加载结束时由使用者调用stopRefresh、stopLoadMore。
 */
public class XListView extends ListView {

	/**
	 * 刷新和加载更多的回调接口
	 */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	// 下拉距离与头部增高的比例
	private static final float OFFSET_RADIO = 1.8f;

	/**
	 * These states drive only the arrow, spinner and hint text in setHeaderState.
	 */
	private static final int HEADER_STATE_NORMAL = 0;
	private static final int HEADER_STATE_READY = 1;
	private static final int HEADER_STATE_REFRESHING = 2;

	private IXListViewListener listViewListener = null;

	// 头部
	private View headerView = null;
	private View headerContent = null;
	private ImageView headerArrow = null;
	private ProgressBar headerProgressBar = null;
	private TextView headerHint = null;
	private TextView headerTime = null;
	private int headerContentHeight = 0;
	private boolean enablePullRefresh = true;
	private boolean pullRefreshing = false;
	/**
	 * Raw Y of the previous touch event, or -1 between gestures.
	 */
	private float lastY = -1;

	// 底部
	private View footerContent = null;
	private ProgressBar footerProgressBar = null;
	private TextView footerHint = null;
	private boolean enablePullLoad = false;
	/**
	 * Set by startLoadMore and cleared by stopLoadMore or by setPullLoadEnable(true).
	 */
	private boolean pullLoading = false;

	private View.OnClickListener footerClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Taps during a running load are ignored, so onLoadMore is not called twice.
			if (!pullLoading) {
				startLoadMore();
			}
		}
	};

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);

		headerView = inflater.inflate(R.layout.xlistview_header, null);
		headerContent = headerView.findViewById(R.id.xlistview_header_content);
		headerArrow = (ImageView) headerView.findViewById(R.id.xlistview_header_arrow);
		headerProgressBar = (ProgressBar) headerView.findViewById(R.id.xlistview_header_progressbar);
		headerHint = (TextView) headerView.findViewById(R.id.xlistview_header_hint_textview);
		headerTime = (TextView) headerView.findViewById(R.id.xlistview_header_time);
		// Read before the outer header is collapsed. The content view keeps this fixed height
		// while only the outer header view's height changes. The value is both the
		// release-to-refresh threshold and the height held during a refresh.
		headerContentHeight = headerContent.getLayoutParams().height;
		// 头部平时高度为0，下拉时增高
		headerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		// Added as not selectable, so taps on the header do not count as item clicks.
		addHeaderView(headerView, null, false);

		View footerView = inflater.inflate(R.layout.xlistview_footer, null);
		footerContent = footerView.findViewById(R.id.xlistview_footer_content);
		footerProgressBar = (ProgressBar) footerView.findViewById(R.id.xlistview_footer_progressbar);
		footerHint = (TextView) footerView.findViewById(R.id.xlistview_footer_hint_textview);
		addFooterView(footerView, null, false);
		// Starts with the footer hidden and its click listener removed.
		setPullLoadEnable(false);

		// The idle check compares against getCount() - 1, which counts the header and footer. With
		// 20 items the count is 22, so loading starts only when position 21, the footer, is on
		// screen.
		super.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 滚动停在列表末尾时加载更多
				if (scrollState == SCROLL_STATE_IDLE && enablePullLoad && !pullLoading
						&& getLastVisiblePosition() == getCount() - 1) {
					startLoadMore();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	public void setXListViewListener(IXListViewListener listener) {
		listViewListener = listener;
	}

	/**
	 * 启用或禁用下拉刷新
	 */
	public void setPullRefreshEnable(boolean enable) {
		enablePullRefresh = enable;
		// INVISIBLE keeps the content's layout space. The pull gesture itself is blocked by
		// enablePullRefresh, not by this visibility.
		headerContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * 启用或禁用加载更多，禁用时不显示底部
	 */
	public void setPullLoadEnable(boolean enable) {
		enablePullLoad = enable;
		if (enable) {
			// Enabling also clears any unfinished loading state, so the footer shows its hint
			// again.
			pullLoading = false;
			setFooterLoading(false);
			footerContent.setVisibility(View.VISIBLE);
			footerContent.setOnClickListener(footerClickListener);
		} else {
			footerContent.setVisibility(View.GONE);
			footerContent.setOnClickListener(null);
		}
	}

	/**
	 * 刷新结束
	 */
	public void stopRefresh() {
		// Has no effect unless a pull started a refresh, so extra calls change nothing.
		if (pullRefreshing) {
			pullRefreshing = false;
			setHeaderVisibleHeight(0);
			setHeaderState(HEADER_STATE_NORMAL);
		}
	}

	/**
	 * 加载更多结束
	 */
	public void stopLoadMore() {
		if (pullLoading) {
			pullLoading = false;
			setFooterLoading(false);
		}
	}

	/**
	 * 设置上次刷新时间
	 */
	public void setRefreshTime(String time) {
		headerTime.setText(time);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A gesture whose DOWN event was not seen here starts measuring from its first MOVE.
			if (lastY == -1) {
				lastY = ev.getRawY();
			}
			// For example, a finger moving 90 px down gives a deltaY of 90, and the header grows
			// by 90 / 1.8 = 50 px.
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// Resizes only while the list is at its top and the header is already open or the
			// finger moves down. Pulling up shrinks an open header, and setHeaderVisibleHeight
			// stops it at 0.
			if (enablePullRefresh && !pullRefreshing && getFirstVisiblePosition() == 0
					&& (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				setHeaderVisibleHeight(getHeaderVisibleHeight() + (int) (deltaY / OFFSET_RADIO));
				setHeaderState(getHeaderVisibleHeight() > headerContentHeight ? HEADER_STATE_READY : HEADER_STATE_NORMAL);
				// Keeps position 0 at the top while the header changes size.
				setSelection(0);
			}
			break;
		// Covers UP, CANCEL and any other action. With a content height of 60, a header opened to
		// 61 px starts a refresh and settles at 60, while 60 or less collapses to 0.
		default:
			// 松开：超过头部内容高度则刷新，否则收起头部
			lastY = -1;
			if (enablePullRefresh && !pullRefreshing && getHeaderVisibleHeight() > headerContentHeight) {
				pullRefreshing = true;
				setHeaderState(HEADER_STATE_REFRESHING);
				setHeaderVisibleHeight(headerContentHeight);
				if (listViewListener != null) {
					listViewListener.onRefresh();
				}
			} else if (!pullRefreshing) {
				setHeaderVisibleHeight(0);
			}
			break;
		}
		// Every event still goes to ListView, so normal scrolling and item clicks keep working.
		return super.onTouchEvent(ev);
	}

	/**
	 * The flag is set before the callback, so a listener that calls stopLoadMore right away leaves
	 * the footer idle.
	 */
	private void startLoadMore() {
		pullLoading = true;
		setFooterLoading(true);
		if (listViewListener != null) {
			listViewListener.onLoadMore();
		}
	}

	private int getHeaderVisibleHeight() {
		return headerView.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		ViewGroup.LayoutParams lp = headerView.getLayoutParams();
		// Clamped at 0, so an upward drag cannot make the height negative.
		lp.height = Math.max(height, 0);
		headerView.setLayoutParams(lp);
	}

	private void setHeaderState(int state) {
		headerArrow.setVisibility(state == HEADER_STATE_REFRESHING ? View.INVISIBLE : View.VISIBLE);
		headerProgressBar.setVisibility(state == HEADER_STATE_REFRESHING ? View.VISIBLE : View.INVISIBLE);
		// The arrow turns half a turn once releasing would start a refresh.
		headerArrow.setRotation(state == HEADER_STATE_READY ? 180 : 0);
		if (state == HEADER_STATE_READY) {
			headerHint.setText(R.string.xlistview_header_hint_ready);
		} else if (state == HEADER_STATE_REFRESHING) {
			headerHint.setText(R.string.xlistview_header_hint_loading);
		} else {
			headerHint.setText(R.string.xlistview_header_hint_normal);
		}
	}

	private void setFooterLoading(boolean loading) {
		footerProgressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
		footerHint.setVisibility(loading ? View.GONE : View.VISIBLE);
	}
}
