/*
 * Shows a title-less prompt from dialog_prompt with a message and cancel/confirm buttons. Either
 * button dismisses the dialog and then calls its listener if one was given; closing by back key or
 * outside touch calls the dismiss listener instead.
 */
package com.tallarel.user.util.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.tallarel.user.R;

/**
 * 提示对话框: 显示一条消息和"取消"/"确定"两个按钮, 按钮先关闭对话框再回调(回调可为null)
 */
public class Dialog {

    public static void showDialog(Context context, String message, iDialogCancelListener cancelListener,
                                  iDialogConfirmListener confirmListener) {
        // Same prompt with no listener for closing outside the buttons.
        showDialog(context, message, cancelListener, confirmListener, null);
    }

    public static void showDialog(Context context, String message, final iDialogCancelListener cancelListener,
                                  final iDialogConfirmListener confirmListener, final iDialogDismissListener dismissListener) {
        final android.app.Dialog dialog = new android.app.Dialog(context);
        // The window feature must be requested before the content view is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_prompt);
        TextView dialog_message = (TextView) dialog.findViewById(R.id.dialog_message);
        Button dialog_cancel = (Button) dialog.findViewById(R.id.dialog_cancel);
        Button dialog_confirm = (Button) dialog.findViewById(R.id.dialog_confirm);
        dialog_message.setText(message);
        dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (cancelListener != null) {
                    cancelListener.onClick();
                }
            }
        });
        dialog_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (confirmListener != null) {
                    confirmListener.onClick();
                }
            }
        });
        if (dismissListener != null) {
            // Hooked as a cancel listener, so it fires on back or outside touch but not after the
            // buttons, which call dismiss() rather than cancel().
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface d) {
                    dismissListener.onDismiss();
                }
            });
        }
        dialog.show();
    }
}
