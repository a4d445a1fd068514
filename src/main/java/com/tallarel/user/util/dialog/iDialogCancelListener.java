/*
 * Callback that Dialog runs after its cancel button closes the prompt.
 */
package com.tallarel.user.util.dialog;

/**
 * 对话框"取消"按钮的回调
 */
public interface iDialogCancelListener {
    void onClick();
}
