/*
 * A ListView that adds a pull-to-refresh header and a load-more footer. onTouchEvent turns drags
 * at the top into header height and drags at the bottom into footer bottom margin. On release it
 * compares these with the thresholds and may start a refresh or a load. It then animates back
 * through a Scroller that computeScroll applies each frame, and mScrollBack records which view is
 * animating. The list registers itself as its own scroll listener and forwards events to the
 * caller's listener. The caller ends each load with stopRefresh or stopLoadMore.
 */
package com.mx.torvazo.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;

/**
 * 带下拉刷新头和加载更多脚的ListView。
 * 头部始终作为第一行加入（点击位置需减1）；
 * 点击脚部、上拉脚部或滑动到底部时回调 onLoadMore。
 *
 */
public class XListView extends ListView implements OnScrollListener {

	/**
	 * Tells computeScroll whether the Scroller's current y is a header height or a footer bottom
	 * margin.
	 */
	private static final int SCROLLBACK_HEADER = 0;
	private static final int SCROLLBACK_FOOTER = 1;
	private static final int SCROLL_DURATION = 400;
	private static final int PULL_LOAD_MORE_DELTA = 50; // 上拉超过50px时加载更多
	private static final float OFFSET_RADIO = 1.8f; // 拖动阻尼

	/**
	 * -1 means no touch is being tracked; it is reset on up or cancel.
	 */
	private float mLastY = -1;
	private Scroller mScroller;
	private int mScrollBack;
	private OnScrollListener mScrollListener; // 使用者的滚动监听
	/**
	 * onScroll auto-loads only when this is not idle, so layout changes while the list is idle do
	 * not trigger a load.
	 */
	private int mScrollState = OnScrollListener.SCROLL_STATE_IDLE;
	private IXListViewListener mListViewListener;

	private XListViewHeader mHeaderView;
	private int mHeaderViewHeight;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	private XListViewFooter mFooterView;
	/**
	 * Starts as false, so load-more stays off until setPullLoadEnable(true) is called.
	 */
	private boolean mEnablePullLoad;
	private boolean mPullLoading;
	/**
	 * Guards setAdapter so the footer is added once and stays the last row.
	 */
	private boolean mIsFooterReady = false;

	/**
	 * Updated in onScroll and includes the header and footer rows. onTouchEvent compares it with
	 * getLastVisiblePosition to tell when the bottom row is visible.
	 */
	private int mTotalItemCount;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		mScroller = new Scroller(context, new DecelerateInterpolator());
		// This calls the superclass directly, because this class overrides setOnScrollListener to
		// store the caller's listener instead of registering it.
		super.setOnScrollListener(this);

		mHeaderView = new XListViewHeader(context);
		// 60 dp converted to pixels; at density 2 this is 120 px. Pulling past it makes the header
		// "ready", and during a refresh the header settles back to this height.
		mHeaderViewHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		// Added as not selectable, and it stays at position 0, so adapter positions are offset by
		// one.
		addHeaderView(mHeaderView, null, false);

		mFooterView = new XListViewFooter(context);
		// 默认不可加载更多，由调用者 setPullLoadEnable(true) 打开
		mFooterView.hide();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 脚部只加一次，保证它在最后
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	/**
	 * 启用/禁用下拉刷新
	 */
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		mHeaderView.setContentVisible(enable);
		if (!enable) {
			// Disabling refresh also collapses any part of the header that is showing.
			mHeaderView.setVisiableHeight(0);
		}
	}

	/**
	 * 启用/禁用加载更多
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// Clears any pending load flag, so a later startLoadMore is not blocked by an earlier one.
		mPullLoading = false;
		if (!enable) {
			mFooterView.hide();
			mFooterView.setOnClickListener(null);
			mFooterView.setClickable(false);
		} else {
			mFooterView.show();
			mFooterView.setState(XListViewFooter.STATE_NORMAL);
			mFooterView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		}
	}

	/**
	 * 结束刷新，收起头部
	 */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderView.setState(XListViewHeader.STATE_NORMAL);
			// The flag is cleared first, so resetHeaderHeight animates the header all the way to
			// 0.
			resetHeaderHeight();
		}
	}

	/**
	 * 结束加载更多，脚部恢复
	 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterView.setState(XListViewFooter.STATE_NORMAL);
		}
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mScrollListener = l;
	}

	private void updateHeaderHeight(float delta) {
		// The drag delta is added to the current height; setVisiableHeight clamps a negative
		// result to 0.
		mHeaderView.setVisiableHeight((int) delta + mHeaderView.getVisiableHeight());
		if (mEnablePullRefresh && !mPullRefreshing) {
			if (mHeaderView.getVisiableHeight() > mHeaderViewHeight) {
				mHeaderView.setState(XListViewHeader.STATE_READY);
			} else {
				mHeaderView.setState(XListViewHeader.STATE_NORMAL);
			}
		}
		// Keeps the list pinned at the top while the header grows.
		setSelection(0);
	}

	private void resetHeaderHeight() {
		int height = mHeaderView.getVisiableHeight();
		// Example with a 120 px full height: while refreshing, 200 animates to 120 and 80 stays
		// where it is; when not refreshing, 200 animates to 0.
		if (height == 0) {
			return;
		}
		// 刷新中且未完全露出时不回弹
		if (mPullRefreshing && height <= mHeaderViewHeight) {
			return;
		}
		int finalHeight = 0;
		if (mPullRefreshing && height > mHeaderViewHeight) {
			finalHeight = mHeaderViewHeight;
		}
		mScrollBack = SCROLLBACK_HEADER;
		// The Scroller animates from the current height to finalHeight over SCROLL_DURATION, and
		// computeScroll writes each frame back to the header.
		mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		invalidate();
	}

	private void updateFooterHeight(float delta) {
		// setBottomMargin ignores negative values, so pushing back past zero leaves the previous
		// margin in place.
		int height = mFooterView.getBottomMargin() + (int) delta;
		if (mEnablePullLoad && !mPullLoading) {
			// More than 50 px of pull-up marks the footer ready, and release then starts a load.
			if (height > PULL_LOAD_MORE_DELTA) {
				mFooterView.setState(XListViewFooter.STATE_READY);
			} else {
				mFooterView.setState(XListViewFooter.STATE_NORMAL);
			}
		}
		mFooterView.setBottomMargin(height);
	}

	private void resetFooterHeight() {
		int bottomMargin = mFooterView.getBottomMargin();
		if (bottomMargin > 0) {
			mScrollBack = SCROLLBACK_FOOTER;
			mScroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
			invalidate();
		}
	}

	private void startRefresh() {
		mPullRefreshing = true;
		mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
		if (mListViewListener != null) {
			mListViewListener.onRefresh();
		}
	}

	private void startLoadMore() {
		// Prevents a second load when a footer click, a release and an auto-scroll all fire before
		// stopLoadMore is called.
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterView.setState(XListViewFooter.STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Seeds the position when the first event seen is not ACTION_DOWN, so the first move gives
		// a sensible delta.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The drag is damped by OFFSET_RADIO, so a 90 px finger move changes the header by 50
			// px. Header drags win over footer drags when both could apply. For the footer the
			// delta is negated, because an upward finger gives a negative deltaY.
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0
					&& (mHeaderView.getVisiableHeight() > 0 || deltaY > 0)) {
				// 在顶部下拉
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (mEnablePullLoad && getLastVisiblePosition() == mTotalItemCount - 1
					&& (mFooterView.getBottomMargin() > 0 || deltaY < 0)) {
				// 在底部上拉
				updateFooterHeight(-deltaY / OFFSET_RADIO);
			}
			break;
		default:
			// 抬起或取消
			mLastY = -1;
			// On release at the top, a refresh starts only if the header was pulled past its full
			// height. The header then snaps either to that height or to 0.
			if (getFirstVisiblePosition() == 0) {
				if (mEnablePullRefresh && !mPullRefreshing
						&& mHeaderView.getVisiableHeight() > mHeaderViewHeight) {
					startRefresh();
				}
				resetHeaderHeight();
			}
			// On release at the bottom, a margin over 50 px starts a load, then the margin
			// animates back to 0.
			if (getLastVisiblePosition() == mTotalItemCount - 1) {
				if (mEnablePullLoad && mFooterView.getBottomMargin() > PULL_LOAD_MORE_DELTA) {
					startLoadMore();
				}
				resetFooterHeight();
			}
			break;
		}
		// Every event still reaches ListView, so normal scrolling and clicks keep working during
		// pulls.
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		// This is true while the animation is running. postInvalidate schedules the next frame,
		// which calls this method again until the animation finishes.
		if (mScroller.computeScrollOffset()) {
			if (mScrollBack == SCROLLBACK_HEADER) {
				mHeaderView.setVisiableHeight(mScroller.getCurrY());
			} else {
				mFooterView.setBottomMargin(mScroller.getCurrY());
			}
			postInvalidate();
		}
		super.computeScroll();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mScrollState = scrollState;
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The condition below needs more rows than the header and footer together, so a list with
		// no data rows never auto-loads.
		mTotalItemCount = totalItemCount;
		// 用户滑动到最后一行（脚部露出）时加载下一页
		if (mScrollState != OnScrollListener.SCROLL_STATE_IDLE
				&& totalItemCount > getHeaderViewsCount() + getFooterViewsCount()
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			startLoadMore();
		}
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}
	}

	/**
	 * 下拉刷新、加载更多的回调
	 */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}
