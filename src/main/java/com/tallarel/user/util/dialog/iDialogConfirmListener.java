/*
 * Callback that Dialog runs after its confirm button closes the prompt.
 */
package com.tallarel.user.util.dialog;

/**
 * 对话框"确定"按钮的回调
 */
public interface iDialogConfirmListener {
    void onClick();
}
