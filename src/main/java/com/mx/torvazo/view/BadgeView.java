/*
 * Red rounded badge drawn as a TextView. Given a target, it replaces the target in its parent with
 * a new FrameLayout holding the target and then itself. It starts hidden and is placed by
 * FrameLayout gravity. Built from XML it has no target, stays visible and is never repositioned.
 */
package com.mx.torvazo.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 彩色小图标（未读数提示）：依附在目标控件的一角，show()显示，hide()隐藏
 */
public class BadgeView extends TextView {
	/**
	 * Position codes for setBadgePosition; any other value falls back to top-right.
	 */
	private static final int POSITION_TOP_LEFT = 1;
	private static final int POSITION_TOP_RIGHT = 2;
	private static final int POSITION_BOTTOM_LEFT = 3;
	private static final int POSITION_BOTTOM_RIGHT = 4;
	private static final int POSITION_CENTER = 5;

	private View target;
	private int badgePosition = POSITION_TOP_RIGHT;

	/** 在布局文件中使用，不依附任何控件 */
	public BadgeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/** 依附到target上，初始为隐藏 */
	public BadgeView(Context context, View target) {
		super(context);
		// target is assigned before init so that init can start the attached badge hidden.
		this.target = target;
		init();
		if (target != null) {
			applyTo(target);
		}
	}

	private void init() {
		setTextColor(Color.WHITE);
		setTypeface(Typeface.DEFAULT_BOLD);
		setGravity(Gravity.CENTER);
		int padH = dip2px(5);
		int padV = dip2px(1);
		setPadding(padH, padV, padH, padV);
		setMinWidth(dip2px(16));
		float r = dip2px(8);
		// Eight equal radii of 8 dp round all four corners of the red background.
		ShapeDrawable bg = new ShapeDrawable(new RoundRectShape(new float[] { r, r, r, r, r, r, r, r }, null, null));
		bg.getPaint().setColor(Color.parseColor("#E6433C"));
		setBackgroundDrawable(bg);
		if (target != null) {
			setVisibility(View.GONE);
		}
	}

	/** 用一个FrameLayout把目标包起来，小图标叠在目标之上 */
	private void applyTo(View target) {
		ViewGroup.LayoutParams lp = target.getLayoutParams();
		ViewGroup parent = (ViewGroup) target.getParent();
		FrameLayout container = new FrameLayout(getContext());
		if (parent != null) {
			// The container takes the target's index and original layout params, so the parent
			// places it exactly where the target was.
			int index = parent.indexOfChild(target);
			parent.removeView(target);
			parent.addView(container, index, lp);
		}
		// The target fills the container, and the badge is added after it so it draws on top. A
		// target with no parent leaves the container outside any hierarchy.
		container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		applyPosition();
	}

	private void applyPosition() {
		// Only works inside the FrameLayout from applyTo; an XML badge with other params is left
		// alone.
		if (!(getLayoutParams() instanceof FrameLayout.LayoutParams)) {
			return;
		}
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
		int margin = dip2px(4);
		switch (badgePosition) {
		case POSITION_TOP_LEFT:
			lp.gravity = Gravity.LEFT | Gravity.TOP;
			break;
		case POSITION_BOTTOM_LEFT:
			lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
			break;
		case POSITION_BOTTOM_RIGHT:
			lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
			break;
		case POSITION_CENTER:
			lp.gravity = Gravity.CENTER;
			break;
		default:
			lp.gravity = Gravity.RIGHT | Gravity.TOP;
			break;
		}
		// A 4 dp margin on every side keeps the badge off the target's edges.
		lp.setMargins(margin, margin, margin, margin);
		setLayoutParams(lp);
	}

	/** 1左上 2右上 3左下 4右下 5居中 */
	public void setBadgePosition(int position) {
		this.badgePosition = position;
		// Gravity is reapplied immediately, so the position can change after attaching.
		applyPosition();
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	private int dip2px(int dip) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
				getResources().getDisplayMetrics());
	}
}
