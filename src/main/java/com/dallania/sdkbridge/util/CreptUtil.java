package com.dallania.sdkbridge.util;

/**
 * 配置解密。distroConfig.bytes ships here as plain JSON, so getDec hands the text on unchanged.
 */
public class CreptUtil {
    public String getDec(String text) {
        return text;
    }
}
