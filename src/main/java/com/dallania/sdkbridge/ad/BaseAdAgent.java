/*
 * Base for ad bridges: subclasses load, check and show ads by type and placement, and the send
 * methods pass each ad event's JSON text back through sendMessage unchanged.
 */
package com.dallania.sdkbridge.ad;

import android.util.ArrayMap;

import com.dallania.sdkbridge.AndroidAgent;

public abstract class BaseAdAgent extends AndroidAgent {

    public static final String AD_BANNER = "Banner";
    public static final String AD_VIDEO = "RewardVideo";
    public static final String AD_INTERSTITIAL = "Interstitial";
    public static final String AD_SPLASH = "Splash";

    /**
     * Static, so one map is shared by every ad agent instance and subclass.
     */
    public static ArrayMap<String, String> adMap = new ArrayMap<String, String>();
    /**
     * Does nothing by default; subclasses that take config from the game override it.
     */
    public void callSyncAdConfigs(String jsonStr){}

    public abstract void callLoadAd(String adType,String placementId);

    public abstract void callLoadAllAd(String jsonParam);

    /**
     * Subclasses return whether the ad of that type and placement can be shown now.
     */
    public abstract boolean callIsAdReady(String adType,String placementId);

    public abstract void callShowAd(String adType,String jsonParam);

    public abstract void callEntryAdScenario(String adType, String scenario);

    public abstract void callSetAdPersonalized(boolean p);
    public void sendAdClick(String json) {
        sendMessage("recvAdClick", json);
    }
    public void sendAdComplete(String json) {
        sendMessage("recvAdComplete", json);
    }
    public void sendAdClose(String json) {
        sendMessage("recvAdClose", json);
    }
    public void sendAdShow(String json) {
        sendMessage("recvAdShow", json);
    }
    public void sendAdFail(String json) {
        sendMessage("recvAdFail", json);
    }
}
