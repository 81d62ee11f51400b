package com.renvitix.sdk.agent;

import android.util.Log;

import com.alibaba.pdns.DNSResolver;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * Opens a connection whose host is resolved through the public DNS SDK. The request goes to the
 * resolved address and keeps the original Host header. With a proxy set, a URL whose host is
 * already an IP address, or no answer from the lookup, the URL is opened as it is.
 */
public class HttpDnsHelperUtil {
    private static final String TAG = "HttpDnsUtil";
    public static boolean isOpenLog;

    public static HttpURLConnection openConnection(String url) throws IOException {
        URL original = new URL(url);
        String host = original.getHost();
        if (ProxyCheck.isProxyEnabled() || ProxyCheck.isIPAddress(url)) {
            log("不使用HttpDns: " + url);
            return (HttpURLConnection) original.openConnection();
        }
        String ip = DNSResolver.getIPV4ByHost(host);
        if (ip == null || ip.isEmpty()) {
            log("HttpDns解析失败: " + host);
            return (HttpURLConnection) original.openConnection();
        }
        log("HttpDns解析: " + host + " -> " + ip);
        URL resolved = new URL(original.getProtocol(), ip, original.getPort(), original.getFile());
        HttpURLConnection connection = (HttpURLConnection) resolved.openConnection();
        connection.setRequestProperty("Host", original.getPort() == -1 ? host : host + ":" + original.getPort());
        if (connection instanceof HttpsURLConnection) {
            // The certificate is checked against the original host, not the address.
            ((HttpsURLConnection) connection).setHostnameVerifier((hostname, session) ->
                    HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session));
        }
        return connection;
    }

    private static void log(String message) {
        if (isOpenLog) {
            Log.d(TAG, message);
        }
    }
}
