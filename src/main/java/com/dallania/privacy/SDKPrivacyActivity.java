/*
 * Base activity that hides the title, status and navigation bars, shows its layout, runs the init
 * hook and then starts the privacy check. Subclasses override init to call
 * PrivacySDK.getInstance().init(), and override enterActivity to continue once consent is settled.
 */
package com.dallania.privacy;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.dallania.privacyagent.R;

// 使用SDK需要继承这个类，实现里面的init方法
public class SDKPrivacyActivity extends Activity {

    private static SDKPrivacyActivity mInstance;
    /**
     * Returns the activity most recently created, since onCreate stores itself here; before that,
     * a plain instance is constructed.
     */
    public static synchronized SDKPrivacyActivity getInstance(){
        if(mInstance==null){
            mInstance =new SDKPrivacyActivity();
        }
        return mInstance;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, so these calls run ahead of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);   // hide title bar
        hideActionStatusBar();
        hideBottomStatusBar();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_activity);
        mInstance = this;
        init();
        PrivacySDK.getInstance().check(this);
    }

    public void init() {
    }

    public void enterActivity() {
    }

    /**
     * 隐藏标题栏、顶部状态条和ActionBar
     */
    private void hideActionStatusBar() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (getActionBar() != null) {
            getActionBar().hide();
        }
    }

    /**
     * 隐藏底部状态条
     */
    protected void hideBottomStatusBar() {
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }


}
