package com.tencent.estv.shadow.common.whitelist;

/**
 * Local debug settings ("local_switch" of the init params). Only with Debug on do the overrides,
 * the local plug-in and skin copies, the environment and the server host apply.
 */
public class LocalSwitchBean {
    public boolean Debug;
    public String msdkParam;
    public String customOpenid;
    public String customUid;
    public String sdkAppId;
    public String secretKey;
    public String nickname;
    public String refreshToken;
    public boolean isSkinLocalUpdate;
    public boolean isPluginLocalUpdate;
    public boolean isSameProcess;
    /** Environment id, see com.tencent.estv.livesdk.Environment */
    public int envId;
    /** Base address of the backend, such as http://127.0.0.1:8080 */
    public String serverHost;
}
