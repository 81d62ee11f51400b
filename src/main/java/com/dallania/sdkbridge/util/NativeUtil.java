/*
 * Reports the game version, preferring a string stored under "game_version" over the package
 * versionName.
 */
package com.dallania.sdkbridge.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.dallania.util.SPUtil;

public class NativeUtil {
    /**
     * The version stored by callSetGameVersion under "game_version", else the app's versionName.
     */
    public static String getGameVersion(Context context) {
        // With a "" default, a missing key and a stored empty string both fall through to the
        // package lookup.
        String version = (String) SPUtil.get(context, "game_version", "");
        if (TextUtils.isEmpty(version)) {
            try {
                version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return version;
    }
}
