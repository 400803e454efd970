/*
 * Only forwards the three constructors to component.MyGridView, so it behaves the same under this
 * package name.
 */
package com.mx.torvazo.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 不滚动、按内容撑满高度的 GridView（放在 ScrollView 里用），同 component.MyGridView
 */
public class MyGridView extends com.mx.torvazo.component.MyGridView {

	public MyGridView(Context context) {
		super(context);
	}

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
