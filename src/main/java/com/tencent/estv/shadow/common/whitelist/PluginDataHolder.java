package com.tencent.estv.shadow.common.whitelist;

import com.tencent.estv.livesdk.pluginproc.ESTPluginGameCaller;

/**
 * What the host shares with the plug-in: the product opened, the start parameters and the way
 * back to the game engine.
 */
public class PluginDataHolder {
    private static final PluginDataHolder INSTANCE = new PluginDataHolder();

    public String productId;
    public InitParamBean initParam;
    public ESTPluginGameCaller gameCaller;

    public static PluginDataHolder getInstance() {
        return INSTANCE;
    }

    public void setGameCaller(ESTPluginGameCaller gameCaller) {
        this.gameCaller = gameCaller;
    }
}
