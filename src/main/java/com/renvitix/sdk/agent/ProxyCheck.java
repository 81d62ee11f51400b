/*
 * Static checks for a configured proxy and for URLs whose host is a literal IP address.
 * isProxyEnabled looks first at JVM proxy properties, then at Android network properties read
 * through reflection, and reports true on the first non-blank value.
 */
package com.renvitix.sdk.agent;

import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;

public class ProxyCheck {

    private static final String TAG = "HttpDnsUtil";


    /**
     * 检查系统代理（最宽松检查）
     */
    private static boolean checkSystemProxy() {
        // 检查系统代理属性
        String[] proxyProperties = {
                "http.proxyHost", "https.proxyHost", "ftp.proxyHost",
                "socksProxyHost", "proxyHost"
        };

        for (String prop : proxyProperties) {
            String value = System.getProperty(prop);
            // Values made only of whitespace count as unset.
            if (!TextUtils.isEmpty(value) && !value.trim().isEmpty()) {
                Log.d(TAG, "检测到系统代理: " + prop + " = " + value);
                return true;
            }
        }

        return false;
    }

    /**
     * 检查网络代理设置（最宽松检查）
     */
    private static boolean checkNetworkProxy() {
        // SystemProperties is looked up by reflection; any failure to look it up or invoke it is
        // swallowed, and the check reports false.
        try {
            // 使用反射获取系统属性
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method getMethod = systemPropertiesClass.getMethod("get", String.class);

            String[] networkProxyProps = {
                    "net.gprs.http-proxy", "net.btnet.http-proxy",
                    "net.eth0.http-proxy", "net.wlan0.http-proxy",
            };

            for (String prop : networkProxyProps) {
                String value = (String) getMethod.invoke(null, prop);
                if (!TextUtils.isEmpty(value) && !value.trim().isEmpty()) {
                    Log.d(TAG, "检测到网络代理: " + prop + " = " + value);
                    return true;
                }
            }
        } catch (Exception e) {
            // 反射失败，忽略
        }
        return false;
    }

    /**
     * 判断是否为IP地址
     */
    public static boolean isIPAddress(String url) {
        try {
            URL parsedUrl = new URL(url);
            String host = parsedUrl.getHost();

            if (host == null || host.isEmpty()) {
                return false;
            }

            // Any colon in the host is taken as IPv6; URL keeps the brackets around an IPv6
            // literal, which the IPv4 pattern would not match.
            boolean isIPv6 = host.contains(":");
            // 简单的IPv4格式检查
            boolean isIPv4 = host.matches("^((25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)$");

            return isIPv4 || isIPv6;

        } catch (MalformedURLException e) {
            // Input that cannot be parsed, such as a string with no scheme, returns false.
            Log.w(TAG, "URL解析失败: " + url, e);
            return false;
        }
    }


    /**
     * 检查是否启用了代理（只要有一个检测到就认为启用了）
     */
    public static boolean isProxyEnabled() {
        // Short-circuits, so the reflection check runs only when no JVM proxy property is set.
        return checkSystemProxy() ||
                checkNetworkProxy();
    }

}
