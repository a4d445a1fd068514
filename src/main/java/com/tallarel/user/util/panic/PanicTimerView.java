/*
 * Countdown widget showing hours, minutes and seconds in three text views. setTime loads a total
 * in seconds and shows it; start posts a one-second tick on the view that decrements, redraws and
 * reschedules itself until zero, then calls the finish listener once.
 */
package com.tallarel.user.util.panic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallarel.user.R;

import java.util.Locale;

/**
 * 抢购倒计时(时:分:秒), setTime设置剩余时间, start开始每秒递减, 到零时回调PanicFinishListener
 */
public class PanicTimerView extends LinearLayout {
    private TextView panic_timer_hour, panic_timer_minute, panic_timer_second;
    private long mRemainSeconds;
    private PanicFinishListener mPanicFinishListener;
    /**
     * If started at zero, the first tick goes to -1, shows 00:00:00 and still calls onFinish.
     */
    private Runnable mTick = new Runnable() {
        @Override
        public void run() {
            mRemainSeconds--;
            showTime();
            if (mRemainSeconds > 0) {
                postDelayed(this, 1000);
            } else if (mPanicFinishListener != null) {
                mPanicFinishListener.onFinish();
            }
        }
    };

    public interface PanicFinishListener {
        void onFinish();
    }

    public PanicTimerView(Context context, AttributeSet attrs) {
        this(context, attrs, R.layout.view_panic_timer);
    }

    protected PanicTimerView(Context context, AttributeSet attrs, int layoutId) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater.from(context).inflate(layoutId, this, true);
        panic_timer_hour = (TextView) findViewById(R.id.panic_timer_hour);
        panic_timer_minute = (TextView) findViewById(R.id.panic_timer_minute);
        panic_timer_second = (TextView) findViewById(R.id.panic_timer_second);
    }

    public void setOnPanicFinishListener(PanicFinishListener listener) {
        mPanicFinishListener = listener;
    }

    public void setTime(int hour, int minute, int second) {
        // Cancels a running tick, so the new time shows but counting stops until start is called
        // again.
        removeCallbacks(mTick);
        // Long arithmetic; e.g. (1, 2, 3) gives 3723 seconds, shown as 01:02:03.
        mRemainSeconds = hour * 3600L + minute * 60L + second;
        showTime();
    }

    public void start() {
        // Removing first keeps repeated start calls from running two ticks at once.
        removeCallbacks(mTick);
        postDelayed(mTick, 1000);
    }

    private void showTime() {
        long remain = Math.max(mRemainSeconds, 0);
        // Hours are not capped at 99, so 100 hours or more show three digits.
        panic_timer_hour.setText(String.format(Locale.US, "%02d", remain / 3600));
        panic_timer_minute.setText(String.format(Locale.US, "%02d", remain % 3600 / 60));
        panic_timer_second.setText(String.format(Locale.US, "%02d", remain % 60));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the tick when the view leaves the window; reattaching does not resume it.
        removeCallbacks(mTick);
    }
}
