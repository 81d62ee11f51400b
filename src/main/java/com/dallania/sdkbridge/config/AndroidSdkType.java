/*
 * Eight SDK kinds; Enum.valueOf matches names case-sensitively, so config values need these exact
 * spellings.
 */
package com.dallania.sdkbridge.config;

/**
 * SDK类型，常量名与配置中androidAgentInfo.androidAgent的值一致。
 */
public enum AndroidSdkType {
    GOOGLE_PLAY,
    ALIPAY,
    E_BANK,
    TENCENT,
    CHINA_MOBILE,
    CHINA_UNICOM,
    CHINA_TELECOM,
    PAYPAL
}
