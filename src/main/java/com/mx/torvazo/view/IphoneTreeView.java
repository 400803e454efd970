/*
 * ExpandableListView that paints an extra header over its top, showing the group that owns the
 * first visible row. It listens to its own scrolls, and on each scroll and layout asks the adapter
 * for a state and lets it fill the header. It then lays the header out at y 0 or pushed up above
 * it, and dispatchDraw paints it after the rows. The adapter must implement
 * IphoneTreeHeaderAdapter, otherwise no header appears. Taps inside the header toggle that group
 * in both the list and the adapter.
 */
package com.mx.torvazo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * 分组头悬停的可展开列表：滚动时当前分组的头部固定在顶部，下一个分组头到来时把它顶上去。
 * 点击悬停的分组头可收起该分组。
 */
public class IphoneTreeView extends ExpandableListView implements AbsListView.OnScrollListener {

	/**
	 * 适配器提供悬停头的状态与内容
	 */
	public interface IphoneTreeHeaderAdapter {
		/** 不显示悬停头 */
		int PINNED_HEADER_GONE = 0;
		/** 悬停头完整显示在顶部 */
		int PINNED_HEADER_VISIBLE = 1;
		/** 悬停头正被下一个分组头顶上去 */
		int PINNED_HEADER_PUSHED_UP = 2;

		/**
		 * Returns a PINNED_HEADER_* value for the first visible row; childPosition is -1 when that
		 * row is a group row.
		 */
		int getTreeHeaderState(int groupPosition, int childPosition);

		/**
		 * Fills the header for that group; alpha is 0..255 and drops as the header is pushed off.
		 */
		void configureTreeHeader(View header, int groupPosition, int childPosition, int alpha);

		/** state: 0 收起，1 展开 */
		void onHeadViewClick(int groupPosition, int state);

		/**
		 * 1 means the group counts as expanded; any other value is treated as collapsed.
		 */
		int getHeadViewClickStatus(int groupPosition);
	}

	/**
	 * Never added as a child; this list measures, lays out and draws it by hand.
	 */
	private View mHeaderView;
	/**
	 * Written by configureHeaderView and read by dispatchDraw and onTouchEvent.
	 */
	private boolean mHeaderViewVisible;
	private int mHeaderViewWidth;
	private int mHeaderViewHeight;
	private IphoneTreeHeaderAdapter mAdapter;
	private float mDownX;
	private float mDownY;

	public IphoneTreeView(Context context) {
		super(context);
		init();
	}

	public IphoneTreeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public IphoneTreeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// A list keeps one scroll listener, so a later setOnScrollListener call replaces this one
		// and the header stops updating.
		setOnScrollListener(this);
	}

	public void setHeaderView(View view) {
		mHeaderView = view;
		if (mHeaderView != null) {
			// With a header pinned over the top, the fading edge is turned off.
			setFadingEdgeLength(0);
		}
		requestLayout();
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		super.setAdapter(adapter);
		// Any other adapter clears mAdapter, which makes configureHeaderView hide the header.
		if (adapter instanceof IphoneTreeHeaderAdapter) {
			mAdapter = (IphoneTreeHeaderAdapter) adapter;
		} else {
			mAdapter = null;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			// The header is measured with the list's own specs so it spans the list's width.
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
			mHeaderViewWidth = mHeaderView.getMeasuredWidth();
			mHeaderViewHeight = mHeaderView.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mHeaderView != null) {
			mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
			// After each layout the header is re-evaluated for the current first row.
			configureHeaderView(getFirstVisiblePosition());
		}
	}

	/** 按首个可见项更新悬停头 */
	public void configureHeaderView(int position) {
		if (mHeaderView == null || mAdapter == null
				|| getExpandableListAdapter() == null
				|| getExpandableListAdapter().getGroupCount() == 0) {
			mHeaderViewVisible = false;
			return;
		}
		// The flat list position becomes group and child indexes.
		long flatPos = getExpandableListPosition(position);
		int groupPos = ExpandableListView.getPackedPositionGroup(flatPos);
		int childPos = ExpandableListView.getPackedPositionChild(flatPos);
		int state = mAdapter.getTreeHeaderState(groupPos, childPos);
		switch (state) {
		case IphoneTreeHeaderAdapter.PINNED_HEADER_GONE:
			mHeaderViewVisible = false;
			break;
		case IphoneTreeHeaderAdapter.PINNED_HEADER_VISIBLE:
			mAdapter.configureTreeHeader(mHeaderView, groupPos, childPos, 255);
			// Relayout only happens if the header was previously pushed up, which avoids a layout
			// call on every scroll.
			if (mHeaderView.getTop() != 0) {
				mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
			}
			mHeaderViewVisible = true;
			break;
		case IphoneTreeHeaderAdapter.PINNED_HEADER_PUSHED_UP:
			View firstView = getChildAt(0);
			// With no rows laid out, the header is treated as fully visible.
			int bottom = firstView == null ? mHeaderViewHeight : firstView.getBottom();
			int headerHeight = mHeaderView.getHeight();
			int y;
			int alpha;
			// When the first row's bottom is above the header's height, the header slides up and
			// fades. Height 60 and bottom 45 give y -15 and alpha 255 * 45 / 60 = 191.
			if (bottom < headerHeight) {
				y = bottom - headerHeight;
				alpha = 255 * (headerHeight + y) / headerHeight;
			} else {
				y = 0;
				alpha = 255;
			}
			mAdapter.configureTreeHeader(mHeaderView, groupPos, childPos, alpha);
			if (mHeaderView.getTop() != y) {
				mHeaderView.layout(0, y, mHeaderViewWidth, mHeaderViewHeight + y);
			}
			mHeaderViewVisible = true;
			break;
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderViewVisible) {
			// Drawn after the rows, so the header covers them.
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}

	/** 点击悬停头：收起或展开该分组 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mHeaderViewVisible) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = ev.getX();
				mDownY = ev.getY();
				// A down inside the header is consumed, so the list below starts no press or
				// scroll from it.
				if (mDownX <= mHeaderViewWidth && mDownY <= mHeaderView.getBottom()) {
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
				float x = ev.getX();
				float y = ev.getY();
				float offsetX = Math.abs(x - mDownX);
				float offsetY = Math.abs(y - mDownY);
				// A click needs the down and the up both inside the header, with movement no
				// larger than the header's size.
				if (x <= mHeaderViewWidth && y <= mHeaderView.getBottom()
						&& mDownY <= mHeaderView.getBottom()
						&& offsetX <= mHeaderViewWidth && offsetY <= mHeaderViewHeight) {
					headerViewClick();
					return true;
				}
				break;
			default:
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	private void headerViewClick() {
		// The group comes from the first visible row, the same one the header shows.
		long packedPosition = getExpandableListPosition(getFirstVisiblePosition());
		int groupPosition = ExpandableListView.getPackedPositionGroup(packedPosition);
		if (groupPosition < 0) {
			return;
		}
		if (mAdapter.getHeadViewClickStatus(groupPosition) == 1) {
			collapseGroup(groupPosition);
			mAdapter.onHeadViewClick(groupPosition, 0);
		} else {
			expandGroup(groupPosition);
			mAdapter.onHeadViewClick(groupPosition, 1);
		}
		// setSelectedGroup moves the selection to that group's row.
		setSelectedGroup(groupPosition);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// Every scroll recomputes the header's content and position.
		configureHeaderView(firstVisibleItem);
	}
}
