package com.renvitix.sdk.agent;

import com.dallania.sdkbridge.LifeCycleCallback;
import com.dallania.sdkbridge.pay.BasePayAgent;

import java.util.ArrayList;
import java.util.List;

/** A pay agent as an SDK module ships one: "gem" is payable. It keeps the base init. */
public class RecordingPayAgent extends BasePayAgent {
    public final List<String> calls = new ArrayList<>();

    @Override
    protected LifeCycleCallback getLifeCycleCallback() {
        return new RecordingCallback();
    }

    @Override
    public boolean isPayable(String productId) {
        return "gem".equals(productId);
    }

    @Override
    public void onUnPayable(String productId) {
        calls.add("onUnPayable " + productId);
    }

    @Override
    public void doPay(String order, String productId, String callbackInfo, String productListInfo, String extraInfo) {
        calls.add("doPay " + order + " " + productId);
    }
}
