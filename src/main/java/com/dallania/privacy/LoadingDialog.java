/*
 * A transparent dialog showing one line of text that an outside touch does not close, plus helpers
 * that keep at most one further LoadingDialog in the loadingDialog field. showLoadingDialog
 * dismisses any previous one, then builds, labels and shows a new one, and hideLoadingDialog
 * dismisses and clears it.
 */
package com.dallania.privacy;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import com.dallania.privacyagent.R;

public class LoadingDialog extends Dialog {
    private TextView tv_text;
    public LoadingDialog loadingDialog;

    public LoadingDialog(Context context ) {
        super(context);
        // Layout and text view are set up only when a window exists; otherwise tv_text stays null,
        // so setMessage needs a window.
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            setContentView(R.layout.dialog_loadding);
            tv_text = findViewById(R.id.loading_text);
            setCanceledOnTouchOutside(false);
        }
    }


    public void hideLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * 配置提示语。
     * @param message 提示语
     * @return 当前对话框
     */
    public LoadingDialog setMessage(String message) {
        tv_text.setText(message);
        return this;
    }

    /**
     * 显示LoadingDialog的工具方法。
     * @param context 运行环境上下文。
     */
    public void showLoadingDialog(Context context) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        loadingDialog = new LoadingDialog(context);
        loadingDialog.setMessage(context.getResources().getString(R.string.privacy_loading_dialog));
        loadingDialog.show();
    }
}
