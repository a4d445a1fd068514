/*
 * Popup holding the pop_rotate_loading layout at wrap-content size, shown as soon as it is
 * constructed.
 */
package com.tallarel.user.util.rorate;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.tallarel.user.R;

/**
 * 旋转的加载进度条, 创建即显示在给定控件的中央, 用dismiss()关闭
 */
public class RotateLoadingPopWin extends PopupWindow {

    public RotateLoadingPopWin(Context context, View parent) {
        super(LayoutInflater.from(context).inflate(R.layout.pop_rotate_loading, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The parent supplies the window, which must already be attached; Gravity.CENTER with zero
        // offsets centers the popup in that window.
        showAtLocation(parent, Gravity.CENTER, 0, 0);
    }
}
