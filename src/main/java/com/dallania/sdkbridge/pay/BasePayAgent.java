/*
 * Base for payment bridges: callPay goes through pay, which asks the subclass whether the product
 * is payable and then runs either doPay or onUnPayable. Outcomes go back through sendMessage under
 * fixed recv names, most of them as order;productId with extraInfo appended. The numbered
 * constants identify payment methods.
 */
package com.dallania.sdkbridge.pay;

import android.util.Log;

import com.dallania.sdkbridge.AndroidAgent;

public abstract class BasePayAgent extends AndroidAgent {
    /**
     * Static, so every pay agent shares one product id and one order; this class only reads them.
     */
    public static String currentProductId = "";
    public static String currentOrder = "";
    public String getCurrentProductId() {
        return currentProductId;
    }

    public String getCurrentOrder() {
        return currentOrder;
    }

    public static int GOOGLE_PLAY = 1;
    public static int ALIPAY = 2;
    public static int E_BANK = 3;
    public static int TENCENT = 4;
    public static int CHINA_MOBILE = 5;
    public static int CHINA_UNICOM = 6;
    public static int CHINA_TELECOM = 7;
    public static int PAYPAL = 8;

    /**
     * Sends an empty payload; only the message name carries meaning.
     */
    public void sendInitProductInfos() {
        Log.i("sendInitProductInfos", "");
        sendMessage("recvInitProductInfos", "");
    }

    /**
     * No-op unless a subclass overrides it.
     */
    public void callRequestProductInfo(String productId, String data) {
    }

    public void sendProductInfoSuccess(String productId) {
        Log.i("sendProductInfoSuccess", productId);
        sendMessage("recvProductInfoSuccess", productId);
    }

    public void sendProductInfoFail(String productId) {
        Log.i("sendProductInfoFail", productId);
        sendMessage("recvProductInfoFail", productId);
    }

    //发起支付
    //外带订单号
    public void callPay(String order, String productId, String callbackInfo, String productListInfo, String extraInfo) {
        pay(order, productId, callbackInfo, productListInfo, extraInfo);
    }

    public abstract boolean isPayable(String productId);

    public abstract void onUnPayable(String productId);

    public abstract void doPay(String order, String productId, String callbackInfo, String productListInfo, String extraInfo);

    /**
     * Checks isPayable first, so doPay runs only for products the subclass accepts; otherwise
     * onUnPayable gets the product id.
     */
    public void pay(String order, String productId, String callbackInfo, String productListInfo, String extraInfo) {
        if (isPayable(productId)) {
            doPay(order, productId, callbackInfo, productListInfo, extraInfo);
        } else {
            onUnPayable(productId);
        }
    }

    public void sendPaySuccess(String order, String productId, String extraInfo) {
        // Payload format shared by the four result senders: order A1, product gem and null
        // extraInfo give A1;gem, extraInfo x gives A1;gem;x, and an empty extraInfo leaves a
        // trailing semicolon.
        String sendStr = order + ";" + productId;
        if (extraInfo != null) {
            sendStr = sendStr + ";" + extraInfo;
        }
        Log.i("Unity", "sendPaySuccess : " + sendStr);
        sendMessage("recvPaySuccess", sendStr);
    }

    public void sendPayFail(String order, String productId, String extraInfo) {
        String sendStr = order + ";" + productId;
        if (extraInfo != null) {
            sendStr = sendStr + ";" + extraInfo;
        }
        Log.i("Unity", "sendPayFail: " + sendStr);
        sendMessage("recvPayFail", sendStr);
    }

    public void sendPayCancel(String order, String productId, String extraInfo) {
        String sendStr = order + ";" + productId;
        if (extraInfo != null) {
            sendStr = sendStr + ";" + extraInfo;
        }
        Log.i("Unity", "sendPayCancel: " + sendStr);
        sendMessage("recvPayCancel", sendStr);
    }

    public void sendPayUnknown(String order, String productId, String extraInfo) {
        String sendStr = order + ";" + productId;
        if (extraInfo != null) {
            sendStr = sendStr + ";" + extraInfo;
        }
        Log.i("Unity", "sendPayUnknown: " + sendStr);
        sendMessage("recvPayUnknown", sendStr);
    }

    /**
     * The receipt is not included; only order;productId is sent.
     */
    public void sendRestoreOrder(String order, String productId, String receipt) {
        sendMessage("recvRestoreOrder", order + ";" + productId);
    }

    /**
     * No-op unless a subclass overrides it.
     */
    public void callConfirmPaySuccess(String purchaseInfo) {
    }
}
