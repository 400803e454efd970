/*
 * Shows the campus_search layout as a full-width popup anchored to the bottom of the window that
 * holds the given view.
 */
package com.campus.camera;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.mx.torvazo.ngt.R;

public class SearchWindow {
    private PopupWindow popupWindow;
    private Context context;
    private View bottomView;

    public SearchWindow(Context context, View bottomView) {
        super();
        this.context = context;
        this.bottomView = bottomView;
    }

    /**
     * 显示PopWindow
     */
    public void showPopupWindow() {
        LayoutInflater lay = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = lay.inflate(R.layout.campus_search, null);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Each call inflates a fresh layout and builds a new PopupWindow, replacing the reference
        // to any earlier one. The popup is focusable, accepts outside touches and uses the system
        // input-method animation.
        popupWindow = new PopupWindow(v, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
        popupWindow.update();
        popupWindow.showAtLocation(bottomView, Gravity.BOTTOM, 0, 0);
    }


}
