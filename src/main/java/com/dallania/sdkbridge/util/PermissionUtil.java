/*
 * Packs one permission-request outcome into JSON and sends it to the Unity side as
 * recvRequestPermissionsResult.
 */
package com.dallania.sdkbridge.util;

import android.app.Activity;

import com.dallania.sdkbridge.BasePlayerActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class PermissionUtil {
    /**
     * Tells Unity the request code and each permission's result, e.g.
     * {"requestCode":1,"results":{"android.permission.CAMERA":0}}.
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        try {
            JSONObject results = new JSONObject();
            // Stops at the shorter array, so a length mismatch drops the extras rather than
            // throwing; a repeated permission name keeps its last code, 0 for granted or -1 for
            // denied.
            for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                results.put(permissions[i], grantResults[i]);
            }
            JSONObject json = new JSONObject();
            json.put("requestCode", requestCode);
            json.put("results", results);
            BasePlayerActivity.sendMessage("recvRequestPermissionsResult", json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
