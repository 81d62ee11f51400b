/*
 * A special agent that records init and the role and exit calls it gets in calls, in order, and
 * answers channel queries with a settable channelId.
 */
package com.renvitix.sdk.agent;

import com.dallania.sdkbridge.LifeCycleCallback;
import com.dallania.sdkbridge.report.BaseSpecialAgent;

import java.util.ArrayList;
import java.util.List;

/** A special agent as an SDK module ships one; it records each call it gets. */
public class RecordingSpecialAgent extends BaseSpecialAgent {
    public final List<String> calls = new ArrayList<>();
    /**
     * Empty by default; BridgeTest sets it on a second instance to see a non-empty id returned.
     */
    public String channelId = "";

    /**
     * Each instance gets its own recorder, which BridgeTest reads through the agent's
     * lifeCycleCallback.
     */
    @Override
    protected LifeCycleCallback getLifeCycleCallback() {
        return new RecordingCallback();
    }

    /**
     * An empty params string is recorded as "init " with a trailing space.
     */
    @Override public void init(String paramsJson) { calls.add("init " + paramsJson); }
    @Override public void callEnterServer() { calls.add("callEnterServer"); }
    @Override public void callCreateRole() { calls.add("callCreateRole"); }
    @Override public void callEnterGame() { calls.add("callEnterGame"); }
    @Override public void callRoleLevelUp() { calls.add("callRoleLevelUp"); }
    @Override public void callShowExitDialog() { calls.add("callShowExitDialog"); }
    /**
     * These three are not recorded, so calls holds only what the tests check.
     */
    @Override public void callCustomerService(String info) { }
    @Override public void callPrivacyAgree() { }
    @Override public void callReview() { }
    @Override public String callGetChannelId() { return channelId; }
}
