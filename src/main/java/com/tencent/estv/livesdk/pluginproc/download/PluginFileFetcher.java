/*
 * Points the fetcher at the plug-in zip path and chooses its config key by resource mode.
 */
package com.tencent.estv.livesdk.pluginproc.download;

import com.tencent.estv.livesdk.pluginproc.bean.ConfigKey;
import com.tencent.estv.livesdk.utils.FilePath;

import java.io.File;

/**
 * The plug-in zip: from android_plugin_update_cfg_new in resource mode "1", else from
 * android_plugin_update_cfg.
 */
public class PluginFileFetcher extends FileFetcher {
    @Override
    protected String getConfigKey(String resourceMode) {
        // Only exactly "1" selects the new key; null or any other mode gets the old one.
        return "1".equals(resourceMode) ? ConfigKey.PLUGIN_UPDATE_CFG_NEW : ConfigKey.PLUGIN_UPDATE_CFG;
    }

    @Override
    protected File getTargetFile() {
        return FilePath.FILE_PLUGIN;
    }
}
