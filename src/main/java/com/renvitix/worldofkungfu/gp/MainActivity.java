/*
 * Launcher screen: init configures the privacy flow from SdkConfig, and enterActivity opens
 * BasePlayerActivity and then finishes this screen.
 */
package com.renvitix.worldofkungfu.gp;

import android.content.Intent;

import com.dallania.privacy.PrivacySDK;
import com.dallania.privacy.SDKPrivacyActivity;
import com.dallania.sdkbridge.BasePlayerActivity;
import com.dallania.sdkbridge.config.SdkConfig;

/**
 * 启动页：先处理隐私协议，同意后进入游戏。
 */
public class MainActivity extends SDKPrivacyActivity {
    @Override
    public void init() {
        SdkConfig config = SdkConfig.getInstance();
        // parseBoolean is true only for "true" in any case, so a null or misspelt usePDns leaves
        // PDns off.
        PrivacySDK.getInstance().init(this, config.preReadParam("privacyUrl", this), config.gameId, config.distroId,
                BuildConfig.VERSION_NAME, Boolean.parseBoolean(config.usePDns));
        // showPrivacyPolicy false in the config skips the consent step.
        PrivacySDK.getInstance().skipPrivacy = !config.usePrivacy;
    }

    @Override
    public void enterActivity() {
        startActivity(new Intent(this, BasePlayerActivity.class));
        // Finishing removes this screen from the back stack, so Back from the game does not return
        // to the consent step.
        finish();
    }
}
