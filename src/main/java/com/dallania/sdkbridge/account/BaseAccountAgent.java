/*
 * Base for account bridges: subclasses implement login, logout and switch-user, and the send
 * methods report outcomes back through sendMessage under fixed recv names. The uid field holds the
 * current user id; setUid stores it and forwards it as set_uid, while callSetAndroidUid only
 * stores it.
 */
package com.dallania.sdkbridge.account;

import android.util.Log;

import com.dallania.sdkbridge.AndroidAgent;

public abstract class BaseAccountAgent extends AndroidAgent {
    public String uid = "";
    public boolean isCallLogin = false;

    /**
     * The token is ignored and no message goes out, unlike setUid.
     */
    public void callSetAndroidUid(String uid , String token){
        this.uid = uid;
    }

    public String getUid(String recv){
        return this.uid;
    }
    public abstract void callLogin(String recv);

    public abstract void callLogout(String recv);

    public  abstract void callSwitchUser(String recv);

    public void callVisitorBindAccount(String recv){}

    public void callRequestRealName(){}

    public void callRealNameAuth(){}

    public void callShowAccountSetting(){}
    public  void callLoginConfirmSuccess(String log , String content){}

    public void sendLogin(String recv){
        sendMessage("recvLogin",recv);
    }

    public void sendLoginFail(String recv){
        sendMessage("recvLoginFail",recv);
    }

    public void sendLogout(String recv){
        sendMessage("recvLogout",recv);
        // Runs after the logout message, so the receiver gets recvLogout first and then set_uid
        // with an empty id.
        setUid("","");
    }

    public void sendSwitchUser(String recv){
        sendMessage("recvSwitchUser",recv);
    }
    public void sendAddition(String recv) {
        Log.i("Unity","sendAddition"+recv);
        sendMessage("recvAddition", recv);
    }
    public void sendRealNameResult(String recv){
        Log.i("Unity","sendRealNameResult"+recv);
        sendMessage("recvRealNameResult",recv);
    }
    public void setUid(String uid,String token){
        this.uid = uid;
        sendMessage("set_uid",uid);
    }

}
