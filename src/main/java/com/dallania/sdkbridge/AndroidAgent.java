/*
 * Base for SDK agents. It holds the Unity GameObject path that messages go to, the parsed init
 * parameters and an optional lifecycle callback. An agent counts as linked once a non-empty path
 * is stored, and sendMessage only reaches Unity while it is linked.
 */
package com.dallania.sdkbridge;

import com.dallania.sdkbridge.util.LogUtil;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 模块接收基类，负责保有模块的唯一标示
 */
public class AndroidAgent {
    /**
     * unity模块名称
     */
    private String _unityAgentPath;
    JSONObject sdkParams;
    public LifeCycleCallback lifeCycleCallback;


    /**
     * 接口链接方法
     * @param unityAgentPath
     *              来自于unity，包名+组件名
     * @param paramsJson
     *              沟通初始化参数
     */
    private void callLinkAgent(String unityAgentPath, String paramsJson) {
        this._unityAgentPath = unityAgentPath;
        // The path is stored before parsing, so the agent becomes linked even when paramsJson
        // fails to parse; sdkParams then keeps its previous value, which is null at first.
        try {
            this.sdkParams = new JSONObject(paramsJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Subclasses override this to supply a callback; the default null makes the activity's
     * lifecycle loops skip this agent.
     */
    protected LifeCycleCallback getLifeCycleCallback() {
        return null;
    }
    public  void onCreate(){
        lifeCycleCallback = getLifeCycleCallback();
        if(lifeCycleCallback != null){
            lifeCycleCallback.agent = this;
        }
    }
    /**
     * 第三方Agent的初始化
     */
    public void init(String paramsJson) {
        // Reports success at once with an empty message; an agent that is not linked only logs an
        // error.
        sendSdkInitSuccess("");
    }


    public boolean isLinked() {
        return  _unityAgentPath != null && !_unityAgentPath.isEmpty();
    }
    /**
     * SDK状态回传API
     */
    public void sendMessage(String method,String data){
        if(isLinked()){
            UnityPlayer.UnitySendMessage(_unityAgentPath,method, data);
        } else {
            LogUtil.LogError("Unity", "Try sendMessage to UnityAgent before linked: " + this.getClass().getName());
        }
    }
    protected void sendSdkInitSuccess(String msg){
        sendMessage("recvSdkInitSuccess",msg);
    }

    protected void runOnUiThread(Runnable runnable){
        UnityPlayer.currentActivity.runOnUiThread(runnable);
    }

    public void toast(String msg){
        // Assumes the current Unity activity is a BasePlayerActivity; a null activity passes the
        // cast and is skipped.
        BasePlayerActivity currentActivity = (BasePlayerActivity) UnityPlayer.currentActivity;
        if(currentActivity != null){
            currentActivity.toast(msg);
        }
    }

}
