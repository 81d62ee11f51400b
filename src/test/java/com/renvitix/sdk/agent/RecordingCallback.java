/*
 * A lifecycle callback for the test agents that appends the name of each event it gets to events,
 * ignoring the arguments. BridgeTest compares the end of that list with the order in which it
 * drove the activity, so each entry must match the method name exactly.
 */
package com.renvitix.sdk.agent;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;

import com.dallania.sdkbridge.LifeCycleCallback;

import java.util.ArrayList;
import java.util.List;

/** A test agent's lifecycle callback that records the name of each event it gets. */
public class RecordingCallback extends LifeCycleCallback {
    /**
     * Grows over the whole activity life, including events from setup before a test runs, so
     * readers compare its end.
     */
    public final List<String> events = new ArrayList<>();

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) { events.add("onActivityResult"); }
    @Override public void dispatchTouchEvent(MotionEvent ev) { events.add("dispatchTouchEvent"); }
    @Override public void onAttachedToWindow() { events.add("onAttachedToWindow"); }
    @Override public void onBackPressed() { events.add("onBackPressed"); }
    @Override public void onConfigurationChanged(Configuration newConfig) { events.add("onConfigurationChanged"); }
    @Override public void onDestroy() { events.add("onDestroy"); }
    @Override public void onNewIntent(Intent intent) { events.add("onNewIntent"); }
    @Override public void onPause() { events.add("onPause"); }
    /**
     * Only the event name is kept; the request code and results are checked through the Unity log
     * instead.
     */
    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) { events.add("onRequestPermissionsResult"); }
    @Override public void onRestart() { events.add("onRestart"); }
    @Override public void onRestoreInstanceState(Bundle savedInstanceState) { events.add("onRestoreInstanceState"); }
    @Override public void onResume() { events.add("onResume"); }
    @Override public void onSaveInstanceState(Bundle outState) { events.add("onSaveInstanceState"); }
    @Override public void onStart() { events.add("onStart"); }
    @Override public void onStop() { events.add("onStop"); }
    /**
     * The focus flag is dropped; whether focus reached Unity is read from the log.
     */
    @Override public void onWindowFocusChanged(boolean hasFocus) { events.add("onWindowFocusChanged"); }
}
