/*
 * Points the fetcher at the skin file path and the skin config key.
 */
package com.tencent.estv.livesdk.pluginproc.download;

import com.tencent.estv.livesdk.pluginproc.bean.ConfigKey;
import com.tencent.estv.livesdk.utils.FilePath;

import java.io.File;

/**
 * The live room skin zip, from android_skin_update_cfg.
 */
public class SkinFileFetcher extends FileFetcher {
    @Override
    protected String getConfigKey(String resourceMode) {
        // The resource mode is ignored, because the skin has a single config key.
        return ConfigKey.SKIN_UPDATE_CFG;
    }

    @Override
    protected File getTargetFile() {
        return FilePath.FILE_SKIN;
    }
}
