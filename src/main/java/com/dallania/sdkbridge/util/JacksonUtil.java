/*
 * Binds JSON text to UserInfo through one shared ObjectMapper, configured once at class load,
 * which concurrent callers can share.
 */
package com.dallania.sdkbridge.util;

import com.dallania.sdkbridge.config.UserInfo;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

public class JacksonUtil {
    /**
     * With FAIL_ON_UNKNOWN_PROPERTIES off, {"UserId":"5","Vip":1} gives UserId "5" and leaves
     * every other field null.
     */
    private static final ObjectMapper mapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /**
     * Unknown fields are ignored. JSON that does not parse gives null.
     */
    public static UserInfo userInfoDataBind(String json) {
        try {
            return mapper.readValue(json, UserInfo.class);
        } catch (Exception e) {
            // LogError ignores isShowLog, so the whole input is logged in release builds as well.
            LogUtil.LogError("Unity", "userInfoDataBind failed: " + json);
            return null;
        }
    }
}
