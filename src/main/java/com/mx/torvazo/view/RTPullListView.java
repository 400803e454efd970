/*
 * Puts a header row with a spinner and a tip text above the inflated content, starting at zero
 * height, and grows it as the finger drags down while the wrapped list is at its top.
 * onInterceptTouchEvent takes over a downward move past the touch slop only when isContentAtTop
 * finds the content at its start, and onTouchEvent then sizes the header to half the finger
 * travel, switching between the pull and release states. On lift, a header that reached full
 * height calls startRefresh, which holds it open and notifies the listener; otherwise
 * finishRefresh collapses it. While refreshing, every touch goes to the superclass handling until
 * finishRefresh is called.
 */
package com.mx.torvazo.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新容器：包住布局里的列表，列表在顶部时向下拉出刷新头，松手超过高度即开始刷新并回调
 * RefreshListener；调用 finishRefresh() 收起刷新头。
 */
public class RTPullListView extends LinearLayout {

	/**
	 * Called synchronously from startRefresh, both after a release past full height and when
	 * startRefresh is called directly; the callee must call finishRefresh to close the header.
	 */
	public interface RefreshListener {
		void onRefresh(RTPullListView view);
	}

	/**
	 * Only STATE_REFRESHING is read outside the touch handlers; PULL versus RELEASE decides, on
	 * lift, whether a refresh starts.
	 */
	private static final int STATE_DONE = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_RELEASE = 2;
	private static final int STATE_REFRESHING = 3;

	private RefreshListener mRefreshListener;
	private LinearLayout mHeader;
	private ProgressBar mProgress;
	private TextView mTip;
	/**
	 * Full header height in pixels, 56 dp scaled by the screen density; at density 2 it is 112 px,
	 * and it is also the pull distance needed for a release.
	 */
	private int mHeaderHeight;
	private int mTouchSlop;
	private int mState = STATE_DONE;
	/**
	 * Finger Y where the drag is measured from; it is reset when dragging starts, so the header
	 * grows from zero rather than from the slop distance.
	 */
	private float mStartY;
	private boolean mDragging;

	public RTPullListView(Context context) {
		super(context);
		init(context);
	}

	public RTPullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56,
				getResources().getDisplayMetrics());

		mHeader = new LinearLayout(context);
		mHeader.setOrientation(HORIZONTAL);
		mHeader.setGravity(Gravity.CENTER);
		mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mProgress.setVisibility(View.GONE);
		mHeader.addView(mProgress, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		mTip = new TextView(context);
		mTip.setTextColor(Color.GRAY);
		mTip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		mTip.setPadding(10, 0, 0, 0);
		mTip.setText("下拉刷新");
		mHeader.addView(mTip, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		// Index 0 keeps the header above every inflated child, which is why isContentAtTop looks
		// at child 1; height 0 hides it until a pull.
		addView(mHeader, 0, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	/** 布局里的内容占满刷新头以下的空间 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// A MATCH_PARENT height below the header would push content off screen, so such children
		// get height 0 and weight 1 and share the space that is left instead.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child == mHeader) {
				continue;
			}
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			if (lp.height == LayoutParams.MATCH_PARENT) {
				lp.height = 0;
				lp.weight = 1;
				child.setLayoutParams(lp);
			}
		}
	}

	public void setRefreshListener(RefreshListener listener) {
		mRefreshListener = listener;
	}

	/** 是否正在刷新 */
	public boolean isRefreshing() {
		return mState == STATE_REFRESHING;
	}

	/** 进入刷新状态（显示刷新头）并回调监听 */
	public void startRefresh() {
		// The header is pinned open at full height and the state is set before the listener runs,
		// so a listener that calls finishRefresh right away still leaves the view collapsed.
		mState = STATE_REFRESHING;
		setHeaderHeight(mHeaderHeight);
		mProgress.setVisibility(View.VISIBLE);
		mTip.setText("正在刷新...");
		if (mRefreshListener != null) {
			mRefreshListener.onRefresh(this);
		}
	}

	/** 刷新结束，收起刷新头 */
	public void finishRefresh() {
		mState = STATE_DONE;
		mProgress.setVisibility(View.GONE);
		mTip.setText("下拉刷新");
		setHeaderHeight(0);
	}

	private void setHeaderHeight(int height) {
		LayoutParams lp = (LayoutParams) mHeader.getLayoutParams();
		// Skipping an unchanged height avoids a new layout pass on every move event that rounds to
		// the same pull.
		if (lp.height != height) {
			lp.height = height;
			mHeader.setLayoutParams(lp);
		}
	}

	/** 被包住的内容是否已到顶部 */
	private boolean isContentAtTop() {
		// With only the header present there is nothing that could scroll, so it counts as at the
		// top.
		View content = getChildCount() > 1 ? findContent(getChildAt(1)) : null;
		if (content == null) {
			return true;
		}
		if (content instanceof AbsListView) {
			AbsListView list = (AbsListView) content;
			// A hidden or empty list has nothing to scroll back to, so a pull is allowed.
			if (list.getVisibility() != View.VISIBLE || list.getChildCount() == 0) {
				return true;
			}
			// Position 0 being visible is not enough: its top must also not sit above the top
			// padding, otherwise the list is still scrolled part-way into its first row.
			return list.getFirstVisiblePosition() == 0
					&& list.getChildAt(0).getTop() >= list.getPaddingTop();
		}
		return content.getScrollY() == 0;
	}

	/**
	 * Searches depth-first for the first AbsListView; when none exists it returns the view it was
	 * given, so for child 1 the top-level child itself is checked by getScrollY.
	 */
	private View findContent(View v) {
		if (v instanceof AbsListView) {
			return v;
		}
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View c = findContent(g.getChildAt(i));
				if (c instanceof AbsListView) {
					return c;
				}
			}
		}
		return v;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While refreshing, touches go to the children, so the list can scroll under the open
		// header.
		if (mState == STATE_REFRESHING) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mStartY = ev.getY();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - mStartY;
			if (dy > mTouchSlop && isContentAtTop()) {
				mDragging = true;
				// Returning true steals the rest of the gesture from the list; the start point
				// moves to here so the first pull in onTouchEvent is 0.
				mStartY = ev.getY();
				mState = STATE_PULL;
				return true;
			}
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mState == STATE_REFRESHING) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		// Claiming DOWN is needed to receive the later MOVE events when no child consumed the
		// touch.
		case MotionEvent.ACTION_DOWN:
			mStartY = ev.getY();
			mDragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging) {
				// Same slop-and-top test as the intercept, for gestures that reach this view
				// without passing through a child.
				if (ev.getY() - mStartY > mTouchSlop && isContentAtTop()) {
					mDragging = true;
					mStartY = ev.getY();
					mState = STATE_PULL;
				} else {
					return true;
				}
			}
			// Header height is half the finger travel: at density 2, a finger 230 px below the
			// start gives 115 px, at least 112, so the state becomes release.
			int pull = (int) ((ev.getY() - mStartY) / 2);
			if (pull < 0) {
				pull = 0;
			}
			setHeaderHeight(pull);
			if (pull >= mHeaderHeight) {
				mState = STATE_RELEASE;
				mTip.setText("松开刷新");
			} else {
				mState = STATE_PULL;
				mTip.setText("下拉刷新");
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// CANCEL is handled like UP, so a cancelled gesture past full height still starts a
			// refresh.
			if (mDragging) {
				mDragging = false;
				if (mState == STATE_RELEASE) {
					startRefresh();
				} else {
					finishRefresh();
				}
			}
			return true;
		default:
			break;
		}
		return true;
	}
}
