/*
 * Reporting and channel agent: subclasses must implement the server, role, exit-dialog,
 * customer-service, privacy-agree and review calls, while enter-game and level-up do nothing and
 * the channel id and tag return "" unless overridden.
 */
package com.dallania.sdkbridge.report;

import com.dallania.sdkbridge.AndroidAgent;

/**
 * 上报及渠道特殊功能的Agent基类，角色信息在BasePlayerActivity.userInfo中读取。
 */
public abstract class BaseSpecialAgent extends AndroidAgent {
    public abstract void callEnterServer();

    public abstract void callCreateRole();

    public void callEnterGame() {
    }

    public void callRoleLevelUp() {
    }

    public abstract void callShowExitDialog();

    public abstract void callCustomerService(String info);

    public abstract void callPrivacyAgree();

    public abstract void callReview();

    public String callGetChannelId() {
        return "";
    }

    public String callGetChannelTag() {
        return "";
    }
}
