/*
 * Stand-in for the Unity engine's player (the engine is not rebuilt here). It is the view the
 * Unity activities show, and it logs under the tag "Unity" every message the app sends to Unity
 * and every focus change it is given, so a run can read them.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;

    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + ": " + message);
    }

    public void windowFocusChanged(boolean hasFocus) {
        Log.i("Unity", "windowFocusChanged: " + hasFocus);
    }
}
