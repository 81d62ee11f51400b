/*
 * Static, shared fields hold the consent dialog's texts and agreement list: the strings stay null
 * until assigned, and protocolsDataJson starts as an empty array.
 */
package com.dallania.privacy;

import org.json.JSONArray;

/**
 * 协议弹框的文案和协议列表，由PrivacySDK.parseConfig写入。
 */
public class DialogInfo {
    public static JSONArray protocolsDataJson = new JSONArray();
    public static String dialogTitle;
    public static String dialogDesc;
    public static String exitButton;
    public static String cancelButton;
    public static String agreeButton;
    public static String disagreeButton;
    public static String warningDesc;
    public static String warningTitle;
    public static String resetAndExitButton;
}
