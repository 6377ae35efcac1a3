/*
 * Gets the plugin zip for the startup flow, records its file and version in InitData, and then
 * advances the dispatcher. When both local debug flags are set, it first copies a plugin from a
 * fixed content URI into the cache directory. If that copy fails, it falls through to downloading
 * with PluginFileFetcher. A failed download falls back to a plugin already stored at
 * FilePath.FILE_PLUGIN, and only when none exists does the flow end with an error.
 */
package com.tencent.estv.livesdk.pluginproc.flowtask;

import android.content.Context;
import android.net.Uri;

import com.tencent.box.trackLite.Track;
import com.tencent.estv.host.flowTaskLib.FlowRecord;
import com.tencent.estv.host.flowTaskLib.FlowTask;
import com.tencent.estv.host.flowTaskLib.FlowTaskDispatcher;
import com.tencent.estv.livesdk.pluginproc.InitData;
import com.tencent.estv.livesdk.pluginproc.download.FileFetcher;
import com.tencent.estv.livesdk.pluginproc.download.PluginFileFetcher;
import com.tencent.estv.livesdk.utils.ESTUtil;
import com.tencent.estv.livesdk.utils.FilePath;
import com.tencent.estv.livesdk.utils.FileUtils;
import com.tencent.estv.livesdk.utils.L;

import java.io.File;
import java.io.InputStream;

/**
 * 下载插件包任务
 */
public class FetchPluginTask extends FlowTask<InitData> implements FlowRecord {

    private static final String TAG = "livesdk_FetchPluginTask";

    /**
     * Used for the content resolver, the cache directory and the fetcher.
     */
    private final Context mContext;

    public FetchPluginTask(Context context) {
        mContext = context;
    }

    @Override
    public void process(final InitData data, final FlowTaskDispatcher<InitData> dispatcher) {

        L.d(TAG, "FetchPluginTask start...");
        final long startTime = System.currentTimeMillis();

        // Both Debug and isPluginLocalUpdate must be true to try the local copy.
        if (data.localSwitch.Debug && data.localSwitch.isPluginLocalUpdate) {

            L.d(TAG, "localSwitch.isPluginLocalUpdate: true");

            InputStream inputStream = null;
            Uri uri = Uri.parse("content://com.tencent.estvdemo.fileprovider/plugin/estv-plugin.zip");

            try {
                inputStream = mContext.getContentResolver().openInputStream(uri);

                // Always the same file name in the cache directory, so each debug run writes to
                // one path.
                File targetFile = new File(mContext.getCacheDir(), "estv-plugin-local.zip");

                FileUtils.writeFileFromIS(targetFile, inputStream, false);

                // If no file was written, control falls through to the network download below.
                if (targetFile.exists()) {
                    data.pluginVersion = ESTUtil.getPluginVersion(targetFile);
                    data.pluginZipFile = targetFile;
                    L.d(TAG, "local plugin file exists, pluginVersion = " + data.pluginVersion);
                    dispatcher.next();
                    return;
                }
            } catch (Exception e) {
                // A missing provider or a read error is only logged, and the download path runs
                // instead.
                L.e(TAG, "加载本地插件失败:" + e.getMessage());
            } finally {
                // Runs on every path, including the early return after next().
                FileUtils.closeIO(inputStream);
            }
        }

        // Reached when debug mode is off, or when the local copy produced no file.
        final FileFetcher fetcher = new PluginFileFetcher();
        fetcher.setCallback(new FileFetcher.Callback() {
            @Override
            public void onSuccess(final File pluginZipFile, final long pluginVersion) {
                L.d(TAG, "PluginFile download success, version = " + pluginVersion);
                Track.getInstance().event("box_tv_getplugin", Track.getInstance().buildAdditionParamsMap(String.valueOf(0), String.valueOf(System.currentTimeMillis() - startTime), ""));
                // This version becomes client_ver in later BaseRequest calls, through getClient.
                data.pluginVersion = pluginVersion;
                data.pluginZipFile = pluginZipFile;
                dispatcher.next();
            }

            @Override
            public void onFail(final String error) {
                L.d(TAG, "PluginFile download fail, error = " + error);
                Track.getInstance().event("box_tv_getplugin", Track.getInstance().buildAdditionParamsMap(String.valueOf(-1), String.valueOf(System.currentTimeMillis() - startTime), error));

                File file = FilePath.FILE_PLUGIN;

                if (file.exists()) {  // 下载失败时回退到本地已有的插件包
                    L.d(TAG, "PluginFile download fail, use local: " + file.getPath());
                    // The version is read from the stored file itself, because the fetcher
                    // reported none.
                    data.pluginVersion = ESTUtil.getPluginVersion(file);
                    data.pluginZipFile = file;
                    dispatcher.next();
                    return;
                }

                // With neither a download nor a stored plugin, the flow cannot go on.
                dispatcher.error("fetch plugin error");
            }
        });

        fetcher.start(mContext, data.initParamBean.resourceMode);
    }
}
