package com.tencent.estv.shadow.common.whitelist;

/**
 * The game's start parameters ("init" of the init params), shared with the plug-in.
 */
public class InitParamBean {
    public String sdkAppId;
    public String secretKey;
    public String appId;
    public String wxAppId;
    public String openId;
    public String gameUid;
    public String areaId;
    public String partition;
    /** "1" QQ account, "2" WeChat account */
    public String accountType;
    public String gameVersion;
    public String nickName;
    public String avatarUrl;
    public String model;
    /** empty while the player's age is not verified */
    public String adultType;
    public String isDebug;
    /** "1" takes the plug-in from android_plugin_update_cfg_new, anything else from android_plugin_update_cfg */
    public String resourceMode;
}
