/*
 * The image matrix is reset to fit and centre whenever the drawable, the view size or the
 * screen_W/screen_H overrides change, and gestures then edit that same matrix. On each down event
 * the matrix is copied, and every move rebuilds it from that copy. Each move therefore applies the
 * total offset or scale since the gesture began, instead of adding up per-event steps.
 */
package com.mx.torvazo.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 可拖动、双指缩放的图片控件。图片先按屏幕可用区域（setScreen_W / setScreen_H）居中缩放显示，
 * 单指拖动平移，双指缩放（0.5 到 5 倍），单击关闭所在的 Activity。
 */
public class DragImageView extends ImageView {
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	private static final float MIN_SCALE = 0.5f;
	private static final float MAX_SCALE = 5f;

	private Activity mActivity;
	/**
	 * Area overrides; 0 means the view's own width or height is used.
	 */
	private int screen_W;
	private int screen_H;

	private final Matrix mMatrix = new Matrix();
	/**
	 * Snapshot of mMatrix taken at gesture start; moves rebuild mMatrix from it.
	 */
	private final Matrix mSavedMatrix = new Matrix();
	private int mMode = NONE;
	private float mStartX, mStartY;
	private float mStartDist;
	private float mMidX, mMidY;
	/** 相对初始显示的缩放倍数 */
	private float mScale = 1f;
	/**
	 * mScale at pinch start, used to clamp the cumulative zoom.
	 */
	private float mSavedScale = 1f;
	/**
	 * Set once a finger moves more than 5 px or a pinch scales; a release while it is false counts
	 * as a tap.
	 */
	private boolean mMoved;

	public DragImageView(Context context) {
		super(context);
		// MATRIX scale type is required for setImageMatrix to take effect.
		setScaleType(ScaleType.MATRIX);
	}

	public DragImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	public void setmActivity(Activity activity) {
		mActivity = activity;
	}

	public void setScreen_W(int w) {
		screen_W = w;
		fitCenter();
	}

	public void setScreen_H(int h) {
		screen_H = h;
		fitCenter();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitCenter();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitCenter();
	}

	/** 图片整张放进可用区域并居中 */
	private void fitCenter() {
		Drawable d = getDrawable();
		int w = screen_W > 0 ? screen_W : getWidth();
		int h = screen_H > 0 ? screen_H : getHeight();
		// Returns early until there is both a drawable with an intrinsic size and a positive area,
		// for example before the first layout.
		if (d == null || w <= 0 || h <= 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		float dw = d.getIntrinsicWidth();
		float dh = d.getIntrinsicHeight();
		// The smaller ratio makes the whole image fit. A 1000x500 image in 720x1280 scales by 0.72
		// to 720x360 and is shifted down by (1280 - 360) / 2 = 460.
		float s = Math.min(w / dw, h / dh);
		mMatrix.reset();
		mMatrix.postScale(s, s);
		mMatrix.postTranslate((w - dw * s) / 2f, (h - dh * s) / 2f);
		// Zoom is measured relative to this fitted view, so it restarts at 1.
		mScale = 1f;
		setImageMatrix(mMatrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mSavedMatrix.set(mMatrix);
			mStartX = event.getX();
			mStartY = event.getY();
			mMode = DRAG;
			mMoved = false;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			mStartDist = spacing(event);
			// A pinch only starts when the fingers are more than 10 px apart, which keeps the
			// later division by mStartDist away from near zero.
			if (mStartDist > 10f) {
				mSavedMatrix.set(mMatrix);
				mSavedScale = mScale;
				mMidX = (event.getX(0) + event.getX(1)) / 2f;
				mMidY = (event.getY(0) + event.getY(1)) / 2f;
				mMode = ZOOM;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mMode == DRAG) {
				float dx = event.getX() - mStartX;
				float dy = event.getY() - mStartY;
				// Movement within 5 px on both axes still translates the image, but the gesture
				// still counts as a tap.
				if (Math.abs(dx) > 5 || Math.abs(dy) > 5) {
					mMoved = true;
				}
				mMatrix.set(mSavedMatrix);
				mMatrix.postTranslate(dx, dy);
			} else if (mMode == ZOOM && event.getPointerCount() >= 2) {
				float dist = spacing(event);
				if (dist > 10f) {
					float f = dist / mStartDist;
					// The cumulative scale is clamped to 0.5..5 and then turned back into a factor
					// over the saved matrix. Saved 4 with a pinch ratio of 2 gives 8, clamped to
					// 5, so the factor is 1.25.
					float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, mSavedScale * f));
					f = target / mSavedScale;
					mMatrix.set(mSavedMatrix);
					// Scales about the midpoint captured at pinch start, not the current midpoint.
					mMatrix.postScale(f, f, mMidX, mMidY);
					mScale = target;
					mMoved = true;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// Only a single-finger gesture that never passed the threshold closes the Activity; a
			// pinch sets mMoved or leaves the mode as NONE.
			if (mMode == DRAG && !mMoved && mActivity != null) {
				mActivity.finish();
			}
			mMode = NONE;
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Lifting one of two fingers ends the gesture; the remaining finger is ignored until a
			// fresh down.
			mMode = NONE;
			break;
		}
		setImageMatrix(mMatrix);
		// Every event is consumed so that MOVE and UP keep arriving.
		return true;
	}

	private static float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
}
