/*
 * Container that turns flings into up, down, left or right callbacks while still passing each
 * touch event on to its children. On finger down it claims the gesture from its parent, then feeds
 * every event to a GestureDetector before normal dispatch.
 */
package com.tallarel.user.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * 识别上下左右滑动的容器, 子控件照常接收点击
 */
public class VerticalGestureDetector extends FrameLayout {
    private GestureDetector mDetector;
    private OnGesture mOnGesture;

    public interface OnGesture {
        void up();

        void down();

        void left();

        void right();
    }

    public VerticalGestureDetector(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true from onDown lets the detector keep tracking the gesture so
                // onFling can fire.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (mOnGesture == null || e1 == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                float dy = e2.getY() - e1.getY();
                // The larger displacement wins and ties count as vertical; screen y grows
                // downward, so dx 30, dy -80 reports up.
                if (Math.abs(dy) >= Math.abs(dx)) {
                    if (dy < 0) {
                        mOnGesture.up();
                    } else {
                        mOnGesture.down();
                    }
                } else {
                    if (dx < 0) {
                        mOnGesture.left();
                    } else {
                        mOnGesture.right();
                    }
                }
                return true;
            }
        });
    }

    public void setOnGesture(OnGesture onGesture) {
        mOnGesture = onGesture;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        mDetector.onTouchEvent(ev);
        super.dispatchTouchEvent(ev);
        // Always reports the event handled, so this view keeps receiving the rest of the gesture
        // even when no child consumes it.
        return true;
    }
}
