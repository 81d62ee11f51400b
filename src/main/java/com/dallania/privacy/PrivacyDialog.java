/*
 * Builds a title-less dialog on the privacy_dialog layout that the back key cannot dismiss, so
 * only its own buttons can close it.
 */
package com.dallania.privacy;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.dallania.privacyagent.R;

/**
 * 隐私协议弹框，视图由PrivacySDK.initView查找并填充。
 */
public class PrivacyDialog extends Dialog {
    public PrivacyDialog(Context context) {
        super(context);
        // Window features must be requested before content is added, so this has to stay ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.privacy_dialog);
        setCancelable(false);
    }
}
