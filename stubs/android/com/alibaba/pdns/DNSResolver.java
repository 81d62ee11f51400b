/*
 * Stand-in for Alibaba's public DNS SDK (com.alibaba.pdns), which no registry here serves. It
 * keeps the ISP flag and resolves hosts through the system resolver, logging each call under the
 * tag "DNSResolver".
 */
package com.alibaba.pdns;

import android.util.Log;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class DNSResolver {
    private static final String TAG = "DNSResolver";
    private static boolean ispEnable;

    public static void setIspEnable(boolean enable) {
        ispEnable = enable;
        Log.i(TAG, "setIspEnable(" + enable + ")");
    }

    /**
     * The first IPv4 address of host, or null when it has none.
     */
    public static String getIPV4ByHost(String host) {
        try {
            for (InetAddress address : InetAddress.getAllByName(host)) {
                if (address instanceof Inet4Address) {
                    Log.i(TAG, "getIPV4ByHost(" + host + ") = " + address.getHostAddress() + ", isp " + ispEnable);
                    return address.getHostAddress();
                }
            }
        } catch (UnknownHostException e) {
            Log.w(TAG, "getIPV4ByHost(" + host + ") failed", e);
        }
        return null;
    }
}
