/*
 * Callback that Dialog runs when the prompt is cancelled without a button.
 */
package com.tallarel.user.util.dialog;

/**
 * 对话框未经按钮关闭(返回键、点击外部)时的回调
 */
public interface iDialogDismissListener {
    void onDismiss();
}
