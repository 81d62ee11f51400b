/*
 * Each Activity callback here has an empty body and none is abstract, so a subclass compiles with
 * no overrides and any event it leaves alone does nothing.
 */
package com.dallania.sdkbridge;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;

/**
 * Activity生命周期回调，Agent重写需要的方法即可；agent在AndroidAgent.onCreate中赋值。
 */
public class LifeCycleCallback {
    /**
     * Null until assigned, so a callback that runs earlier and reads it would throw
     * NullPointerException.
     */
    public AndroidAgent agent;

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void dispatchTouchEvent(MotionEvent ev) {
    }

    public void onAttachedToWindow() {
    }

    public void onBackPressed() {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onDestroy() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onPause() {
    }

    /**
     * grantResults pairs with permissions index by index; PermissionUtil shows how those pairs are
     * passed on.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onRestart() {
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }
}
