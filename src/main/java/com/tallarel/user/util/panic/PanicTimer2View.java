/*
 * Same countdown as PanicTimerView, shown with the smaller view_panic_timer2 layout passed through
 * the protected constructor.
 */
package com.tallarel.user.util.panic;

import android.content.Context;
import android.util.AttributeSet;

import com.tallarel.user.R;

/**
 * 小号的抢购倒计时(首页、抢购列表), 行为同PanicTimerView
 */
public class PanicTimer2View extends PanicTimerView {

    public PanicTimer2View(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.view_panic_timer2);
    }
}
