/*
 * A module's application listener, marked @CustomApplication, that records each forwarded call as
 * a short event name so BridgeTest can compare the sequence in order.
 */
package com.renvitix.sdk.agent;

import android.content.Context;
import android.content.res.Configuration;

import com.dallania.sdkbridge.CustomApplication;
import com.dallania.sdkbridge.IApplicationListener;

import java.util.ArrayList;
import java.util.List;

/** A module's Application component; it records what BasePlayerApplication forwards. */
@CustomApplication
public class RecordingApplication implements IApplicationListener {
    /**
     * Set by each new instance, so tests reach the one the application built without a lookup.
     */
    public static RecordingApplication last;
    public final List<String> events = new ArrayList<>();

    public RecordingApplication() {
        last = this;
    }

    @Override public void onProxyConfigurationChanged(Configuration config) { events.add("configurationChanged"); }
    @Override public void onProxyCreate(Context context) { events.add("create"); }
    @Override public void onProxyAttachBaseContext(Context context) { events.add("attachBaseContext"); }
    @Override public void onProxyLowMemory() { events.add("lowMemory"); }
    @Override public void onProxyTerminate() { events.add("terminate"); }
    /**
     * The level is kept in the text, so a test can tell which trim level was passed.
     */
    @Override public void onProxyTrimMemory(int level) { events.add("trimMemory " + level); }
}
