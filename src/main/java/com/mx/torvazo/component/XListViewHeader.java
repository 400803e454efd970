/*
 * The pull-to-refresh header for XListView. Its inflated container starts at height 0, and
 * XListView sets the container's height as the header's visible height while the user drags.
 * setState swaps the hint text and the progress bar, and ignores repeated states. Bottom gravity
 * keeps the content against the lower edge, so a partial pull shows the bottom of the content
 * first.
 */
package com.mx.torvazo.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mx.torvazo.ngt.R;

/**
 * XListView的下拉刷新头：可见高度随手指下拉变化
 *
 */
public class XListViewHeader extends LinearLayout {
	public final static int STATE_NORMAL = 0;
	public final static int STATE_READY = 1;
	public final static int STATE_REFRESHING = 2;

	private LinearLayout mContainer;
	private View mContent;
	private ProgressBar mProgressBar;
	private TextView mHintTextView;
	/**
	 * Remembers the last state so setState can skip repeats, since drag events call it on every
	 * move.
	 */
	private int mState = STATE_NORMAL;

	public XListViewHeader(Context context) {
		super(context);
		initView(context);
	}

	public XListViewHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		// 初始可见高度为0
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 0);
		mContainer = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.xlistview_header, null);
		addView(mContainer, lp);
		// With bottom gravity, a partial reveal shows the lower part of the content, closest to
		// the list.
		setGravity(Gravity.BOTTOM);

		mContent = mContainer.findViewById(R.id.xlistview_header_content);
		mHintTextView = (TextView) mContainer.findViewById(R.id.xlistview_header_hint_textview);
		mProgressBar = (ProgressBar) mContainer.findViewById(R.id.xlistview_header_progressbar);
	}

	public void setState(int state) {
		if (state == mState) {
			return;
		}
		switch (state) {
		case STATE_NORMAL:
			mProgressBar.setVisibility(View.INVISIBLE);
			mHintTextView.setText("下拉刷新");
			break;
		case STATE_READY:
			mProgressBar.setVisibility(View.INVISIBLE);
			mHintTextView.setText("松开刷新数据");
			break;
		case STATE_REFRESHING:
			mProgressBar.setVisibility(View.VISIBLE);
			mHintTextView.setText("正在加载...");
			break;
		default:
			break;
		}
		mState = state;
	}

	/** 禁用下拉刷新时隐藏内容 */
	public void setContentVisible(boolean visible) {
		// INVISIBLE keeps the content's layout space, unlike GONE.
		mContent.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	public void setVisiableHeight(int height) {
		// Negative heights clamp to 0, so dragging back past the top fully collapses the header.
		if (height < 0) {
			height = 0;
		}
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContainer
				.getLayoutParams();
		lp.height = height;
		mContainer.setLayoutParams(lp);
	}

	public int getVisiableHeight() {
		// Returns the height set in the layout parameters, not the measured height; it starts at
		// 0.
		return mContainer.getLayoutParams().height;
	}
}
