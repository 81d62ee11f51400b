/*
 * Unity activity that discovers the SDK agents, fans Android lifecycle events out to their
 * callbacks and offers call* entry points for Unity. onCreate loads SdkConfig and starts a
 * background thread running createAgents. That method builds one list per agent category, adds a
 * do-nothing agent wherever none was found, publishes the combined list and then messages the
 * AgentHub GameObject. Until that publish, every lifecycle loop runs over an empty list. Player
 * data from Unity is merged into the static userInfo before the special agents are notified.
 */
package com.dallania.sdkbridge;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.widget.Toast;

import com.dallania.privacy.PrivacySDK;
import com.dallania.sdkbridge.account.BaseAccountAgent;
import com.dallania.sdkbridge.ad.BaseAdAgent;
import com.dallania.sdkbridge.audio.BaseAudioFocusAgent;
import com.dallania.sdkbridge.audio.IAudioFocusAgent;
import com.dallania.sdkbridge.config.SdkConfig;
import com.dallania.sdkbridge.config.UserInfo;
import com.dallania.sdkbridge.order.OldOrderManager;
import com.dallania.sdkbridge.pay.BasePayAgent;
import com.dallania.sdkbridge.report.BaseSpecialAgent;
import com.dallania.sdkbridge.util.AgentFinder;
import com.dallania.sdkbridge.util.JacksonUtil;
import com.dallania.sdkbridge.util.LogUtil;
import com.dallania.sdkbridge.util.NativeUtil;
import com.dallania.sdkbridge.util.PermissionUtil;
import com.dallania.util.SPUtil;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONException;

/**
 * 沟通基类
 */
public class BasePlayerActivity extends UnityPlayerActivity implements IAudioFocusAgent {
    /**
     * Assigned in onCreate, so it points at the most recently created instance.
     */
    public static BasePlayerActivity mActivity;
    /**
     * Name of the Unity GameObject that the static sendMessage addresses.
     */
    private final static String GameObjectTag = "AgentHub";
    /**
     * Accumulates player data through mergeUserInfo and, being static, is shared by every instance
     * of the activity.
     */
    public static UserInfo userInfo = new UserInfo();
    /**
     * Returns the ID cached in preferences when present; otherwise it reads
     * Settings.Secure.ANDROID_ID, stores it and returns it. An empty stored value counts as
     * missing, so it is read again on the next call.
     */
    public static String getAndroidID(){
        //先判空从sp中拿，若未拿到则读取写入并返回；若已拿到，则直接返回；
        String id = (String) SPUtil.get(UnityPlayer.currentActivity, "android_id", "");
        if(TextUtils.isEmpty(id)){
            id = Settings.Secure.getString(UnityPlayer.currentActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
            SPUtil.put(UnityPlayer.currentActivity, "android_id", id);
        }
        return id;
    }



    /**
     * A positive answer is cached in isHWCar, so the config is consulted only until the first
     * match; a negative answer is re-checked on every call.
     */
    private boolean isHuaweiCarChannel(){
        if(isHWCar){
            return true;
        }
        if(SdkConfig.getInstance().preReadParam("HWCarPackages", UnityPlayer.currentActivity).contains(getPackageName())){
            isHWCar = true;
            return true;
        }
        return false;
    }
    private boolean isHWCar = false;
    protected ArrayList<BaseAccountAgent> accountAgents = new ArrayList<>();
    protected ArrayList<BasePayAgent> payAgents = new ArrayList<>();
    protected ArrayList<BaseAdAgent> adAgents = new ArrayList<>();
    protected ArrayList<BaseSpecialAgent> specialAgents = new ArrayList<>();
    protected volatile ArrayList<AndroidAgent> agents = new ArrayList<>();
    protected  BaseAudioFocusAgent audioFocusAgent;
    protected HashSet<LifeCycleCallback> lifeCycles = new HashSet<>();
    /**
     * Copies only non-empty fields, so a later call can add or replace values but never clear one.
     * Example: with RoleLevel "10" stored, an incoming "" leaves "10" and an incoming "11"
     * replaces it. A null info changes nothing.
     */
    private void mergeUserInfo(UserInfo info){
        if(info == null){
            return;
        }
        if(!TextUtils.isEmpty(info.UserId)){
            userInfo.UserId = info.UserId;
        }
        if(!TextUtils.isEmpty(info.UserName)){
            userInfo.UserName = info.UserName;
        }
        if(!TextUtils.isEmpty(info.RoleId)){
            userInfo.RoleId = info.RoleId;
        }
        if(!TextUtils.isEmpty(info.RoleName)){
            userInfo.RoleName = info.RoleName;
        }
        if(!TextUtils.isEmpty(info.ServerId)){
            userInfo.ServerId = info.ServerId;
        }
        if(!TextUtils.isEmpty(info.ServerName)){
            userInfo.ServerName = info.ServerName;
        }
        if(!TextUtils.isEmpty(info.RoleLevel)){
            userInfo.RoleLevel = info.RoleLevel;
        }
        if(!TextUtils.isEmpty(info.Extra)){
            userInfo.Extra = info.Extra;
        }
        if(!TextUtils.isEmpty(info.ThirdPartyUserId)){
            userInfo.ThirdPartyUserId = info.ThirdPartyUserId;
        }
    }

    /**
     * When true, callCanShowExitDialog asks the special agents to show their exit dialog; it is
     * false by default.
     */
    public static boolean canShowExitDialog = false;

    /**
     * The third UnitySendMessage argument is the message payload, so functionName arrives as the
     * string parameter of the method called on AgentHub.
     */
    public static void sendMessage(String method,String functionName){
        UnityPlayer.UnitySendMessage(GameObjectTag,method,functionName);
    }

    /**
     * Runs on the background thread started in onCreate. Each category list comes from
     * AgentFinder; when one is empty, a do-nothing implementation is added, so every category list
     * holds at least one element afterwards.
     */
    public void createAgents(){
        payAgents=AgentFinder.getAgents(BasePayAgent.class);
        if(payAgents.isEmpty()){
            payAgents.add(new BasePayAgent(){

                @Override
                public void init(String paramsJson) {

                }

                @Override
                public boolean isPayable(String paramsJson) {
                    // With no pay agent found, every product reads as not payable.
                    return false;
                }

                @Override
                public void doPay(String productId, String productName, String price, String cpOrderId, String extension) {

                }

                @Override
                public void onUnPayable(String json) {

                }

                @Override
                public void callConfirmPaySuccess(String orderId) {

                }

            });
        }
        adAgents=AgentFinder.getAgents(BaseAdAgent.class);
        if(adAgents.isEmpty()){
            adAgents.add(new BaseAdAgent() {
                @Override
                public void init(String paramsJson) {

                }

                @Override
                public void callSetAdPersonalized(boolean agree) {

                }

                @Override
                public void callEntryAdScenario(String adpid, String scenario) {

                }

                @Override
                public void callLoadAllAd(String adpid) {

                }

                @Override
                public void callLoadAd(String adpid, String scenario) {

                }

                @Override
                public boolean callIsAdReady(String adpid, String scenario) {
                    return false;
                }

                @Override
                public void callShowAd(String adpid, String scenario) {

                }
            });
        }
        accountAgents=AgentFinder.getAgents(BaseAccountAgent.class);
        if(accountAgents.isEmpty()){
            accountAgents.add(new BaseAccountAgent() {
                @Override
                public void init(String paramsJson) {

                }

                @Override
                public void callLogin(String paramsJson) {

                }

                @Override
                public void callLogout(String paramsJson) {

                }

                @Override
                public void callSwitchUser(String paramsJson) {

                }

                @Override
                public void callVisitorBindAccount(String paramsJson) {

                }
            });
        }
        specialAgents=AgentFinder.getAgents(BaseSpecialAgent.class);
        if(specialAgents.isEmpty()){
            specialAgents.add(new BaseSpecialAgent() {
                @Override
                public void init(String paramsJson) {

                }

                @Override
                public void callEnterServer() {

                }

                @Override
                public void callCreateRole() {

                }

                @Override
                public void callShowExitDialog() {

                }

                @Override
                public void callCustomerService(String e) {

                }

                @Override
                public void callPrivacyAgree() {

                }

                @Override
                public void callReview() {

                }


            });
        }
        // Filled here and published whole below, so the UI thread's loops never see it half built.
        ArrayList<AndroidAgent> agents = new ArrayList<>();
        // This order (account, pay, ad, special) sets the order of lifecycle dispatch and of
        // getAgent lookups.
        agents.addAll(accountAgents);
        agents.addAll(payAgents);
        agents.addAll(adAgents);
        agents.addAll(specialAgents);
        // Null entries returned by AgentFinder are dropped from the combined list only; the
        // category lists keep them.
        for (Iterator<AndroidAgent> iterator = agents.iterator(); iterator.hasNext();) {
            if(iterator.next() == null){
                iterator.remove();
            }
        }
        this.agents = agents;
        // audioFocusAgent is null until this line runs, so the audio-focus overrides below need
        // createAgents to have finished.
        audioFocusAgent=new BaseAudioFocusAgent() {};
        // Sent last, after every list and the audio agent are in place, so Unity is told only once
        // the agents exist.
        sendMessage("recvAndroidAgentCreated","");
    }
    /**
     * Calls init with an empty parameter string on each agent in list order; the base init answers
     * recvSdkInitSuccess, which only logs an error for an agent that is not yet linked.
     */
    public void callInitSdk(){
        for(AndroidAgent agent:agents){
            agent.init("");
        }
    }
    /**
     * Matches the exact runtime class name, so an anonymous subclass has its own generated name;
     * the first match in list order wins, and null means no match.
     */
    public AndroidAgent getAgent(String className) {
        for (AndroidAgent agent: agents) {
            if(agent.getClass().getName().equals(className)){
                return agent;
            }
        }
        return null;
    }
    /**
     * Skips agents that are already linked, so several instances of one class are handed out one
     * at a time: with two instances and the first linked, the second is returned.
     */
    public AndroidAgent getUnlinkAgent(String className) {
        for (AndroidAgent agent: agents) {
            if(agent.getClass().getName().equals(className) && !agent.isLinked()){
                return agent;
            }
        }
        return null;
    }
    /**
     * Returns null only while accountAgents is empty, which holds until createAgents assigns it.
     */
    public BaseAccountAgent getDefaultAccountAgent(){
        if (accountAgents.isEmpty()) {
            return null;
        }
        return accountAgents.get(0);
    }
    public String callGetProtocolsJson() {
        return PrivacySDK.getInstance().getProtocolsJson(UnityPlayer.currentActivity);
    }

    public void callShowPrivacy(){
        PrivacySDK.getInstance().showPrivacy(UnityPlayer.currentActivity);
    }

    /**
     * Returns an empty string when the privacy data cannot be built as JSON.
     */
    public String callGetPrivacyJsonInfo(String extension) {
        try {
            return PrivacySDK.getInstance().getPrivacyJsonInfo(extension);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    public String callGetProduct() {
        return Build.PRODUCT;
    }

    public String callGetGameVersion(){
        String version = NativeUtil.getGameVersion(UnityPlayer.currentActivity);
        LogUtil.Log("test", "调用了设置游戏版本号，版本号为：" + version);
        return version;
    }

    public void callSetGameVersion(String gameVersion){
        LogUtil.Log("test", "调用了设置游戏版本号，版本号为：" + gameVersion);
        SPUtil.put(UnityPlayer.currentActivity, "game_version", gameVersion);
    }

    public String callGetOldHistoryOrderList(){
        return OldOrderManager.getOrderList();
    }

    /**
     * Returns the flag unchanged; when it is true, every special agent's exit dialog is triggered
     * first.
     */
    public boolean callCanShowExitDialog(){
        if(canShowExitDialog){
            for (BaseSpecialAgent agent:specialAgents){
                agent.callShowExitDialog();
            }
        }
        return canShowExitDialog;
    }

    public void sendConfirmExit(String s){
        sendMessage("recvConfirmExit",s);
    }

    public void callEnterServer(String data){
        // Merging before the loop means an agent that reads the static userInfo during its
        // callback already sees the new values; the three methods below follow the same order.
        mergeUserInfo(JacksonUtil.userInfoDataBind(data));
        for(BaseSpecialAgent agent:specialAgents){
            agent.callEnterServer();
        }
    }

    public void callCreateRole(String data){
        mergeUserInfo(JacksonUtil.userInfoDataBind(data));
        for(BaseSpecialAgent agent:specialAgents){
            agent.callCreateRole();
        }
    }

    public void callEnterGame(String data){
        mergeUserInfo(JacksonUtil.userInfoDataBind(data));
        for (BaseSpecialAgent agent:specialAgents){
            agent.callEnterGame();
        }
    }

    public void callRoleLevelUp(String data){
        mergeUserInfo(JacksonUtil.userInfoDataBind(data));
        for (BaseSpecialAgent agent:specialAgents){
            agent.callRoleLevelUp();
        }
    }

    /**
     * Returns the first non-empty channel ID in list order, or an empty string. Example: agents
     * returning null and then "42" give "42".
     */
    public String callGetChannelId(){
        for (BaseSpecialAgent agent:specialAgents){
            String channelId = agent.callGetChannelId();
            if(!TextUtils.isEmpty(channelId)){
                return channelId;
            }
        }
        return "";
    }
    /**
     * Uses the same first-non-empty rule as callGetChannelId.
     */
    public String callGetChannelTag(){
        for (BaseSpecialAgent agent:specialAgents){
            String channelTag = agent.callGetChannelTag();
            if(!TextUtils.isEmpty(channelTag)){
                return channelTag;
            }
        }
        return "";
    }
    @Override
    public void onAudioFocusResult(String jsonParams) {
        LogUtil.Log("AudioTest", "调用了Activity的onAudioFocusResult,参数为：" + jsonParams);
        // Each audio-focus override logs the call and forwards it to audioFocusAgent.
        getAudioFocusAgent().onAudioFocusResult(jsonParams);

    }

    @Override
    public void callInitAudioFocusAgent() {
        LogUtil.Log("AudioTest", "调用了Activity的initAudioFocusAgent");
        getAudioFocusAgent().callInitAudioFocusAgent();
    }

    @Override
    public boolean callRequestAudioFocus() {
        LogUtil.Log("AudioTest", "调用了Activity的requestAudioFocus");
        return getAudioFocusAgent().callRequestAudioFocus();
    }

    @Override
    public void callAbandonAudioFocus() {
        LogUtil.Log("AudioTest", "调用了Activity的abandonAudioFocus");
        getAudioFocusAgent().callAbandonAudioFocus();
    }

    public void sendConfigurationChanged(String s){
        sendMessage("recvConfigurationChanged",s);
    }
    public void sendOnCreate(String s){
        sendMessage("recvOnCreate",s);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each lifecycle loop below skips agents without a callback, that is agents whose onCreate
        // has not run or whose getLifeCycleCallback returned null. Until createAgents publishes
        // the list, these loops see no agents.
        for (AndroidAgent agent:agents){
            if(agent.lifeCycleCallback != null){
                agent.lifeCycleCallback.onActivityResult(requestCode,resultCode,data);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Agent callbacks only observe the event; their results are ignored and super decides the
        // return value.
        for (AndroidAgent agent:agents){
            if(agent.lifeCycleCallback != null){
                agent.lifeCycleCallback.dispatchTouchEvent(ev);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        for (AndroidAgent agent:agents){
            if(agent.lifeCycleCallback != null){
                agent.lifeCycleCallback.onAttachedToWindow();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Super runs before the agents are notified.
        super.onBackPressed();
        for (AndroidAgent agent:agents){
            if(agent.lifeCycleCallback != null){
                agent.lifeCycleCallback.onBackPressed();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Unity is notified with an empty payload before the agents.
        sendConfigurationChanged("");
        for (AndroidAgent agent:agents){
            if(agent.lifeCycleCallback != null){
                agent.lifeCycleCallback.onConfigurationChanged(newConfig);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Config is loaded on the main thread before the background agent creation starts.
        SdkConfig.getInstance().load(this);
        mActivity = this;
        LogUtil.ReadLogConfig(this);
        // Agent discovery runs off the main thread and onCreate returns before it completes, so
        // early lifecycle events reach no agent.
        new Thread(new Runnable() {
            @Override
            public void run() {
                createAgents();
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (AndroidAgent agent:agents){
            if(agent.lifeCycleCallback != null){
                agent.lifeCycleCallback.onDestroy();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        for (AndroidAgent agent:agents){
            if(agent.lifeCycleCallback != null){
                agent.lifeCycleCallback.onNewIntent(intent);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (AndroidAgent agent:agents){
            if(agent.lifeCycleCallback != null){
                agent.lifeCycleCallback.onPause();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionUtil handles the result before the agents see it.
        PermissionUtil.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        for (AndroidAgent agent:agents){
            if(agent.lifeCycleCallback != null){
                agent.lifeCycleCallback.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }
    @Override
    protected void onRestart() {
        super.onRestart();
        for (AndroidAgent agent:agents){
            if(agent.lifeCycleCallback != null){
                agent.lifeCycleCallback.onRestart();
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        for (AndroidAgent agent:agents){
            if(agent.lifeCycleCallback != null){
                agent.lifeCycleCallback.onRestoreInstanceState(savedInstanceState);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // For packages listed under HWCarPackages, window focus is reported to the Unity player on
        // every resume.
        if(isHuaweiCarChannel()){
            mUnityPlayer.windowFocusChanged(true);
        }
        for (AndroidAgent agent:agents){
            if(agent.lifeCycleCallback != null){
                agent.lifeCycleCallback.onResume();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        for (AndroidAgent agent:agents){
            if(agent.lifeCycleCallback != null){
                agent.lifeCycleCallback.onSaveInstanceState(outState);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (AndroidAgent agent:agents){
            if(agent.lifeCycleCallback != null){
                agent.lifeCycleCallback.onStart();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (AndroidAgent agent:agents){
            if(agent.lifeCycleCallback != null){
                agent.lifeCycleCallback.onStop();
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        for (AndroidAgent agent:agents){
            if(agent.lifeCycleCallback != null){
                agent.lifeCycleCallback.onWindowFocusChanged(hasFocus);
            }
        }
    }

    @Override
    public  BaseAudioFocusAgent getAudioFocusAgent() {
        return this.audioFocusAgent;
    }

    /**
     * Posted to the UI thread, so it can be called from any thread, including the agent-creation
     * thread.
     */
    public  void toast(String msg) {
        runOnUiThread(() -> Toast.makeText(UnityPlayer.currentActivity, msg, Toast.LENGTH_SHORT).show());
    }

    /**
     * Takes a string resource ID rather than text.
     */
    public  void toast(int messageId) {
        runOnUiThread(() -> Toast.makeText(UnityPlayer.currentActivity, messageId, Toast.LENGTH_SHORT).show());
    }
}
