/*
 * Bridges a Unity game to Android SDK agents: it finds account, pay, ad and special agents, relays
 * Unity's calls to them, and forwards Activity lifecycle events to each agent's callback. onCreate
 * starts a worker thread that runs createAgents, which fills the per-kind lists and then publishes
 * the combined volatile agents list. The Unity-facing call* methods read the per-kind lists and
 * the shared static userInfo, and replies go back through UnityPlayer.UnitySendMessage to the
 * object named by GameObjectTag. Until createAgents publishes, the combined list is empty, so
 * lifecycle events and callInitSdk reach no agent.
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
import com.dallania.util.SPUtil;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerGameActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONException;

/**
 * Its public call* methods take and return plain strings, and replies to the game go out through
 * sendMessage.
 */
public class BasePlayerGameActivity extends UnityPlayerGameActivity implements IAudioFocusAgent {

    /**
     * Assigned in onCreate, so it stays null until the first instance has been created.
     */
    public static BasePlayerGameActivity mActivity;
    public static UserInfo userInfo = new UserInfo();   //用户信息
    public static boolean canShowExitDialog = false;   //是否能显示退出弹窗
    /**
     * The Unity GameObject name that every sendMessage call targets.
     */
    private final static String GameObjectTag = "AgentHub";
    /**
     * Each per-kind list is replaced by createAgents on the worker thread and is never empty once
     * that has run, because a default agent is added when none is found.
     */
    protected ArrayList<BaseAccountAgent> accountAgents = new ArrayList<>();
    protected ArrayList<BasePayAgent> payAgents = new ArrayList<>();
    protected ArrayList<BaseAdAgent> adAgents = new ArrayList<>();
    protected ArrayList<BaseSpecialAgent> specialAgents = new ArrayList<>();
    /**
     * Volatile so that lifecycle methods on the UI thread see the list that createAgents assigns
     * from the worker thread; it starts empty, so early loops simply do nothing.
     */
    protected volatile ArrayList<AndroidAgent> agents = new ArrayList<>();
    /**
     * Null until createAgents assigns it, so the audio methods below need createAgents to have run
     * first.
     */
    protected BaseAudioFocusAgent audioFocusAgent;
    protected HashSet<LifeCycleCallback> lifeCycles = new HashSet<>();

    /**
     * Returns the cached value from SPUtil when one exists; otherwise it reads
     * Settings.Secure.ANDROID_ID and caches it. A stored empty string counts as missing, so the
     * system value is read and written again on the next call.
     */
    public static String getAndroidID() {
        String android_id = (String) SPUtil.get(UnityPlayer.currentActivity, "android_id", "");
        if (TextUtils.isEmpty(android_id)) {
            android_id = Settings.Secure.getString(UnityPlayer.currentActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
            SPUtil.put(UnityPlayer.currentActivity, "android_id", android_id);
        }
        return android_id;
    }

    /**
     * Copies only non-empty fields onto the shared static userInfo, so a partial update keeps
     * earlier values. For example, with RoleLevel "5" already stored, input {RoleName:"Bob",
     * RoleLevel:""} sets RoleName to "Bob" and leaves RoleLevel at "5". A field can therefore
     * never be cleared through this path, and a null argument changes nothing.
     */
    private void mergeUserInfo(UserInfo userInfo) {
        if (userInfo == null) {
            return;
        }

        if (!TextUtils.isEmpty(userInfo.UserId)) {
            BasePlayerGameActivity.userInfo.UserId = userInfo.UserId;
        }

        if (!TextUtils.isEmpty(userInfo.UserName)) {
            BasePlayerGameActivity.userInfo.UserName = userInfo.UserName;
        }

        if (!TextUtils.isEmpty(userInfo.RoleId)) {
            BasePlayerGameActivity.userInfo.RoleId = userInfo.RoleId;
        }

        if (!TextUtils.isEmpty(userInfo.RoleName)) {
            BasePlayerGameActivity.userInfo.RoleName = userInfo.RoleName;
        }

        if (!TextUtils.isEmpty(userInfo.ServerId)) {
            BasePlayerGameActivity.userInfo.ServerId = userInfo.ServerId;
        }

        if (!TextUtils.isEmpty(userInfo.ServerName)) {
            BasePlayerGameActivity.userInfo.ServerName = userInfo.ServerName;
        }

        if (!TextUtils.isEmpty(userInfo.RoleLevel)) {
            BasePlayerGameActivity.userInfo.RoleLevel = userInfo.RoleLevel;
        }

        if (!TextUtils.isEmpty(userInfo.Extra)) {
            BasePlayerGameActivity.userInfo.Extra = userInfo.Extra;
        }

        if (!TextUtils.isEmpty(userInfo.ThirdPartyUserId)) {
            BasePlayerGameActivity.userInfo.ThirdPartyUserId = userInfo.ThirdPartyUserId;
        }
    }

    /**
     * Calls the method named by method on the AgentHub object inside Unity and passes arg as its
     * single string argument.
     */
    public static void sendMessage(String method, String arg) {
        UnityPlayer.UnitySendMessage(GameObjectTag, method, arg);
    }

    /**
     * Each audio-focus entry point logs and then hands off to the agent from getAudioFocusAgent.
     */
    @Override
    public void callAbandonAudioFocus() {
        LogUtil.Log("AudioTest", "调用了Activity的abandonAudioFocus");
        getAudioFocusAgent().callAbandonAudioFocus();
    }

    /**
     * When the flag is true, every special agent is asked to show its exit dialog. The flag is
     * then returned so the caller can tell whether the exit was handled here.
     */
    public boolean callCanShowExitDialog() {
        if (canShowExitDialog) {
            for (BaseSpecialAgent agent : specialAgents) {
                agent.callShowExitDialog();
            }
        }
        return canShowExitDialog;
    }

    /**
     * Each role or game event first merges the JSON user data into userInfo and only then notifies
     * the special agents, so the agents can read the updated static fields.
     */
    public void callCreateRole(String userInfo) {
        mergeUserInfo(JacksonUtil.userInfoDataBind(userInfo));

        for (BaseSpecialAgent agent : specialAgents) {
            agent.callCreateRole();
        }
    }

    public void callEnterGame(String userInfo) {
        mergeUserInfo(JacksonUtil.userInfoDataBind(userInfo));

        for (BaseSpecialAgent agent : specialAgents) {
            agent.callEnterGame();
        }
    }

    public void callEnterServer(String userInfo) {
        mergeUserInfo(JacksonUtil.userInfoDataBind(userInfo));

        for (BaseSpecialAgent agent : specialAgents) {
            agent.callEnterServer();
        }
    }

    /**
     * Returns the first non-empty channel id in specialAgents list order, or "" when every agent
     * returns null or empty.
     */
    public String callGetChannelId() {
        String channelId;

        for (BaseSpecialAgent agent : specialAgents) {
            channelId = agent.callGetChannelId();
            if (!TextUtils.isEmpty(channelId)) {
                return channelId;
            }
        }

        return "";
    }

    public String callGetChannelTag() {

        String channelTag;

        for (BaseSpecialAgent agent : specialAgents) {
            channelTag = agent.callGetChannelTag();
            if (!TextUtils.isEmpty(channelTag)) {
                return channelTag;
            }
        }

        return "";
    }

    public String callGetGameVersion() {
        String gameVersion = NativeUtil.getGameVersion(UnityPlayer.currentActivity);
        LogUtil.Log("test", "调用了设置游戏版本号，版本号为：" + gameVersion);
        return gameVersion;
    }

    /**
     * Returns whatever OldOrderManager builds, unchanged.
     */
    public String callGetOldHistoryOrderList() {
        return OldOrderManager.getOrderList();
    }

    /**
     * A JSONException is printed and "" is returned in its place, so callers get an empty string
     * rather than an exception.
     */
    public String callGetPrivacyJsonInfo(String protocol) {
        String result = "";
        try {
            result = PrivacySDK.getInstance().getPrivacyJsonInfo(protocol);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    public String callGetProduct() {
        return Build.PRODUCT;
    }

    public String callGetProtocolsJson() {
        return PrivacySDK.getInstance().getProtocolsJson(UnityPlayer.currentActivity);
    }

    @Override
    public void callInitAudioFocusAgent() {
        LogUtil.Log("AudioTest", "调用了Activity的initAudioFocusAgent");
        getAudioFocusAgent().callInitAudioFocusAgent();
    }

    /**
     * Initialises agents in the order they were published (account, pay, ad, then special), each
     * with an empty config string; it does nothing if called before createAgents has published.
     */
    public void callInitSdk() {
        for (AndroidAgent agent : agents) {
            agent.init("");
        }
    }

    @Override
    public boolean callRequestAudioFocus() {
        LogUtil.Log("AudioTest", "调用了Activity的requestAudioFocus");
        return getAudioFocusAgent().callRequestAudioFocus();
    }

    public void callRoleLevelUp(String userInfo) {
        mergeUserInfo(JacksonUtil.userInfoDataBind(userInfo));

        for (BaseSpecialAgent agent : specialAgents) {
            agent.callRoleLevelUp();
        }
    }

    /**
     * Stores the version under the "game_version" key in SPUtil.
     */
    public void callSetGameVersion(String gameVersion) {
        LogUtil.Log("test", "调用了设置游戏版本号，版本号为：" + gameVersion);
        SPUtil.put(UnityPlayer.currentActivity, "game_version", gameVersion);
    }

    public void callShowPrivacy() {
        PrivacySDK.getInstance().showPrivacy(UnityPlayer.currentActivity);
    }

    /**
     * Runs on the worker thread started in onCreate. For each agent kind, AgentFinder's result is
     * kept, or, if it is empty, a single agent whose methods do nothing and whose isPayable and
     * callIsAdReady return false is added. Callers can therefore loop over the lists and call
     * getDefaultAccountAgent without checking for emptiness.
     */
    public void createAgents() {
        payAgents = AgentFinder.getAgents(BasePayAgent.class);
        if (payAgents.isEmpty()) {
            payAgents.add(new BasePayAgent() {
                @Override
                public void callConfirmPaySuccess(String orderInfo) {

                }

                @Override
                public void doPay(String orderId, String productId, String productPrice, String productName, String productDesc) {

                }

                @Override
                public void init(String config) {

                }

                @Override
                public boolean isPayable(String productId) {
                    return false;
                }

                @Override
                public void onUnPayable(String productId) {

                }
            });

        }

        adAgents = AgentFinder.getAgents(BaseAdAgent.class);
        if (adAgents.isEmpty()) {
            adAgents.add(new BaseAdAgent() {
                @Override
                public void callEntryAdScenario(String adType, String scenario) {

                }

                @Override
                public boolean callIsAdReady(String adType, String placementId) {
                    return false;
                }

                @Override
                public void callLoadAd(String adType, String placementId) {

                }

                @Override
                public void callLoadAllAd(String adType) {

                }

                @Override
                public void callSetAdPersonalized(boolean isPersonalizedAd) {

                }

                @Override
                public void callShowAd(String adType, String placementId) {

                }

                @Override
                public void init(String config) {

                }
            });
        }

        accountAgents = AgentFinder.getAgents(BaseAccountAgent.class);
        if (accountAgents.isEmpty()) {
            accountAgents.add(new BaseAccountAgent() {
                @Override
                public void callLogin(String loginExtra) {

                }

                @Override
                public void callLogout(String logoutExtra) {

                }

                @Override
                public void callSwitchUser(String extra) {

                }

                @Override
                public void callVisitorBindAccount(String bindExtra) {

                }

                @Override
                public void init(String config) {

                }
            });
        }

        // The default special agent does not override callEnterGame, callRoleLevelUp,
        // callGetChannelId or callGetChannelTag, so for those it relies on whatever
        // BaseSpecialAgent provides.
        specialAgents = AgentFinder.getAgents(BaseSpecialAgent.class);
        if (specialAgents.isEmpty()) {
            specialAgents.add(new BaseSpecialAgent() {
                @Override
                public void callCreateRole() {

                }

                @Override
                public void callCustomerService(String userInfo) {

                }

                @Override
                public void callEnterServer() {

                }

                @Override
                public void callPrivacyAgree() {

                }

                @Override
                public void callReview() {

                }

                @Override
                public void callShowExitDialog() {

                }

                @Override
                public void init(String config) {

                }
            });
        }

        // Filled here and published whole below, so the UI thread's loops never see it half built.
        ArrayList<AndroidAgent> agents = new ArrayList<>();
        // The add order sets the order of init and of every lifecycle callback: account agents
        // first, special agents last.
        agents.addAll(accountAgents);
        agents.addAll(payAgents);
        agents.addAll(adAgents);
        agents.addAll(specialAgents);

        // Drop null entries without modifying the list inside a for-each loop
        for (Iterator<AndroidAgent> iterator = agents.iterator(); iterator.hasNext(); ) {
            if (iterator.next() == null) {
                iterator.remove();
            }
        }
        // A single reference write, made only after the null entries are gone.
        this.agents = agents;

        // An anonymous subclass that keeps all of BaseAudioFocusAgent's behaviour.
        audioFocusAgent = new BaseAudioFocusAgent() {
        };

        // Sent last, so a Unity handler that reacts to it finds agents and audioFocusAgent already
        // assigned.
        sendMessage("recvAndroidAgentCreated", "");
    }

    /**
     * Agents see the event before super handles it; their return values are ignored, so they
     * cannot consume a touch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        for (AndroidAgent agent : agents) {
            if (agent.lifeCycleCallback != null) {
                agent.lifeCycleCallback.dispatchTouchEvent(event);
            }
        }

        return super.dispatchTouchEvent(event);
    }

    /**
     * Matches on the runtime class's fully qualified name and returns the first match, or null.
     * The default agents are anonymous classes with names such as BasePlayerGameActivity$1, so
     * only found agents can normally be looked up this way.
     */
    public AndroidAgent getAgent(String className) {
        for (AndroidAgent agent : agents) {
            if (agent.getClass().getName().equals(className)) {
                return agent;
            }
        }

        return null;
    }

    @Override
    public BaseAudioFocusAgent getAudioFocusAgent() {
        return this.audioFocusAgent;
    }

    /**
     * After createAgents this is the first found account agent, or the default one; the empty
     * check only matters before that.
     */
    public BaseAccountAgent getDefaultAccountAgent() {
        if (accountAgents.isEmpty()) {
            return null;
        }

        return accountAgents.get(0);
    }

    /**
     * Like getAgent, but skips agents that report isLinked(), so repeated calls can hand out
     * separate instances of the same class as they become linked.
     */
    public AndroidAgent getUnlinkAgent(String className) {
        for (AndroidAgent agent : agents) {
            if (agent.getClass().getName().equals(className) && !agent.isLinked()) {
                return agent;
            }
        }

        return null;
    }

    /**
     * Like most lifecycle overrides below, super runs first and then each agent that has a
     * lifeCycleCallback gets the same arguments, in list order.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (AndroidAgent agent : agents) {
            if (agent.lifeCycleCallback != null) {
                agent.lifeCycleCallback.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        for (AndroidAgent agent : agents) {
            if (agent.lifeCycleCallback != null) {
                agent.lifeCycleCallback.onAttachedToWindow();
            }
        }
    }

    public void onAudioFocusResult(String result) {
        LogUtil.Log("AudioTest", "调用了Activity的onAudioFocusResult,参数为：" + result);
        getAudioFocusAgent().onAudioFocusResult(result);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        for (AndroidAgent agent : agents) {
            if (agent.lifeCycleCallback != null) {
                agent.lifeCycleCallback.onBackPressed();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Unity is told about the change with an empty payload before any agent callback runs.
        sendConfigurationChanged("");

        for (AndroidAgent agent : agents) {
            if (agent.lifeCycleCallback != null) {
                agent.lifeCycleCallback.onConfigurationChanged(newConfig);
            }
        }
    }

    /**
     * Config loading, mActivity and log setup happen synchronously before the worker thread
     * starts, so createAgents can rely on them. Agent discovery runs off the UI thread, so
     * lifecycle events delivered before it publishes (possibly the first onStart and onResume)
     * reach no agent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SdkConfig.getInstance().load(this);

        mActivity = this;

        LogUtil.ReadLogConfig(this);

        new Thread(new Runnable() {
            @Override
            public void run() {
                createAgents();
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        // Agents are notified after super.onDestroy has returned.
        super.onDestroy();

        for (AndroidAgent agent : agents) {
            if (agent.lifeCycleCallback != null) {
                agent.lifeCycleCallback.onDestroy();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        for (AndroidAgent agent : agents) {
            if (agent.lifeCycleCallback != null) {
                agent.lifeCycleCallback.onNewIntent(intent);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (AndroidAgent agent : agents) {
            if (agent.lifeCycleCallback != null) {
                agent.lifeCycleCallback.onPause();
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        for (AndroidAgent agent : agents) {
            if (agent.lifeCycleCallback != null) {
                agent.lifeCycleCallback.onRestart();
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        for (AndroidAgent agent : agents) {
            if (agent.lifeCycleCallback != null) {
                agent.lifeCycleCallback.onRestoreInstanceState(savedInstanceState);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (AndroidAgent agent : agents) {
            if (agent.lifeCycleCallback != null) {
                agent.lifeCycleCallback.onResume();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        for (AndroidAgent agent : agents) {
            if (agent.lifeCycleCallback != null) {
                agent.lifeCycleCallback.onSaveInstanceState(savedInstanceState);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (AndroidAgent agent : agents) {
            if (agent.lifeCycleCallback != null) {
                agent.lifeCycleCallback.onStart();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (AndroidAgent agent : agents) {
            if (agent.lifeCycleCallback != null) {
                agent.lifeCycleCallback.onStop();
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        for (AndroidAgent agent : agents) {
            if (agent.lifeCycleCallback != null) {
                agent.lifeCycleCallback.onWindowFocusChanged(hasFocus);
            }
        }
    }

    /**
     * Each send* method forwards value unchanged to the matching recv* method on the Unity object.
     */
    public void sendConfigurationChanged(String value) {
        sendMessage("recvConfigurationChanged", value);
    }

    public void sendConfirmExit(String value) {
        sendMessage("recvConfirmExit", value);
    }

    public void sendOnCreate(String value) {
        sendMessage("recvOnCreate", value);

    }

    /**
     * Posts to the UI thread, so it can be called from the worker thread or from Unity's thread;
     * the toast uses UnityPlayer.currentActivity as its context.
     */
    public void toast(int stringId) {
        runOnUiThread(() -> Toast.makeText(UnityPlayer.currentActivity, stringId, Toast.LENGTH_SHORT).show());
    }

    public void toast(String msg) {
        runOnUiThread(() -> Toast.makeText(UnityPlayer.currentActivity, msg, Toast.LENGTH_SHORT).show());
    }
}
