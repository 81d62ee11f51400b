/*
 * Fetches the privacy-config text off the main thread. startRequestPrivacyTask records whether to
 * route through HttpDnsHelperUtil and then runs the task with the base URL. doInBackground appends
 * gameId, distroId, country, language and appVersion, read from PrivacySDK's static fields, as
 * query parameters. It returns the body of a 200 response decoded as UTF-8, and an empty string
 * for any other status or any exception.
 */
package com.dallania.privacy.https_task;

import android.os.AsyncTask;

import com.dallania.privacy.PrivacySDK;
import com.renvitix.sdk.agent.HttpDnsHelperUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 请求隐私协议配置，结果交给调用方重写的onPostExecute；请求失败时交出""。
 */
public class RequestPrivacyInfo extends AsyncTask<String, Void, String> {
    /**
     * Written before execute, so the worker thread reads the choice made for this run.
     */
    private boolean isUsePDns;

    /**
     * An AsyncTask runs at most once, and a second call on the same object makes execute throw
     * IllegalStateException, so each request needs a new instance.
     */
    public void startRequestPrivacyTask(String url, boolean isUsePDns) {
        this.isUsePDns = isUsePDns;
        execute(url);
    }

    @Override
    protected String doInBackground(String... urls) {
        try {
            // The separator keeps an existing query: a base ending in /privacy/config gains
            // "?gameId=1001&distroId=2001&country=US&language=en&appVersion=1.1.1", while a base
            // already holding "?a=1" gains "&gameId=…".
            String url = urls[0] + (urls[0].contains("?") ? "&" : "?")
                    + "gameId=" + encode(PrivacySDK.gameId)
                    + "&distroId=" + encode(PrivacySDK.distroId)
                    + "&country=" + encode(PrivacySDK.country)
                    + "&language=" + encode(PrivacySDK.language)
                    + "&appVersion=" + encode(PrivacySDK.appVersion);
            HttpURLConnection connection = isUsePDns ? HttpDnsHelperUtil.openConnection(url)
                    : (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Any status other than 200 yields "" without reading the body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                connection.disconnect();
                return "";
            }
            // Reads in 4096-byte chunks until read returns -1, and try-with-resources closes the
            // stream even when a read throws.
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
            }
            connection.disconnect();
            // Decoding only once every byte is in keeps multibyte UTF-8 characters that straddle
            // two chunks intact.
            return body.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Null turns into an empty value rather than the text "null", and URLEncoder writes spaces as
     * '+'.
     */
    private static String encode(String value) throws UnsupportedEncodingException {
        return value == null ? "" : URLEncoder.encode(value, "UTF-8");
    }
}
