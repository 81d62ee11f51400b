/*
 * Plain holder filled by JacksonUtil; Jackson maps each public field to the key of the same
 * spelling, and absent keys leave it null.
 */
package com.dallania.sdkbridge.config;

/**
 * 用户信息，字段名与Unity传来的JSON一致。
 */
public class UserInfo {
    public String UserId;
    public String UserName;
    public String RoleId;
    public String RoleName;
    public String ServerId;
    public String ServerName;
    public String RoleLevel;
    public String Extra;
    public String ThirdPartyUserId;
}
