/*
 * Gets the skin package for the startup flow, records its file and version in InitData, and then
 * advances the dispatcher. When the debug flags allow, it first copies a skin from a fixed content
 * URI into the cache directory. If that copy fails, SkinFileFetcher downloads the skin. A failed
 * download falls back to the skin already at FilePath.FILE_SKIN, and the flow ends with an error
 * only if that file is missing too.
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
import com.tencent.estv.livesdk.pluginproc.download.SkinFileFetcher;
import com.tencent.estv.livesdk.utils.ESTUtil;
import com.tencent.estv.livesdk.utils.FilePath;
import com.tencent.estv.livesdk.utils.FileUtils;
import com.tencent.estv.livesdk.utils.L;

import java.io.File;
import java.io.InputStream;

/**
 * 下载皮肤包任务
 */
public class FetchSkinTask extends FlowTask<InitData> implements FlowRecord {

    private static final String TAG = "livesdk_FetchSkinTask";

    /**
     * Provides the content resolver and cache directory for the debug copy, and is passed to the
     * fetcher.
     */
    private final Context mContext;

    public FetchSkinTask(Context context) {
        mContext = context;
    }

    @Override
    public void process(final InitData data, final FlowTaskDispatcher<InitData> dispatcher) {

        L.d(TAG, "FetchSkinTask start...");
        final long startTime = System.currentTimeMillis();

        // The local copy is tried only when localSwitch.Debug and isSkinLocalUpdate are both true.
        if (data.localSwitch.Debug && data.localSwitch.isSkinLocalUpdate) {

            L.d(TAG, "localSwitch.isSkinLocalUpdate: true");

            InputStream inputStream = null;
            Uri uri = Uri.parse("content://com.tencent.estvdemo.fileprovider/plugin/est.skin");

            try {
                inputStream = mContext.getContentResolver().openInputStream(uri);

                // A fixed cache file name, so repeated debug runs write to the same file.
                File targetFile = new File(mContext.getCacheDir(), "est-local.skin");

                FileUtils.writeFileFromIS(targetFile, inputStream, false);

                // If the copy left no file, execution continues to the download below rather than
                // failing.
                if (targetFile.exists()) {
                    data.skinFilePath = targetFile;
                    data.skinVersion = ESTUtil.getSkinVersion(targetFile);
                    L.d(TAG, "local skin file exists, skinVersion = " + data.skinVersion);
                    dispatcher.next();
                    return;
                }
            } catch (Exception e) {
                // An exception here is logged and swallowed, so the download is still tried.
                L.e(TAG, "加载本地皮肤失败:" + e.getMessage());
            } finally {
                // Closes the stream whether the copy returned early, threw, or fell through.
                FileUtils.closeIO(inputStream);
            }
        }

        // Reached when debug mode is off, or when the local skin could not be produced.
        final FileFetcher fetcher = new SkinFileFetcher();
        fetcher.setCallback(new FileFetcher.Callback() {
            @Override
            public void onSuccess(File skinFilePath, long skinVersion) {
                L.d(TAG, "SkinFile download success, version = " + skinVersion);
                Track.getInstance().event("box_tv_getskinkey", Track.getInstance().buildAdditionParamsMap(String.valueOf(0), String.valueOf(System.currentTimeMillis() - startTime), ""));
                data.skinVersion = skinVersion;
                data.skinFilePath = skinFilePath;
                dispatcher.next();
            }

            @Override
            public void onFail(String error) {
                L.d(TAG, "SkinFile download fail, error = " + error);
                Track.getInstance().event("box_tv_getskinkey", Track.getInstance().buildAdditionParamsMap(String.valueOf(-1), String.valueOf(System.currentTimeMillis() - startTime), error));

                File file = FilePath.FILE_SKIN;

                if (file.exists()) {  // 下载失败时回退到本地已有的皮肤包
                    L.d(TAG, "SkinFile download fail, use local: " + file.getPath());
                    // The version is taken from the stored file, since the failed download gave
                    // none.
                    data.skinVersion = ESTUtil.getSkinVersion(file);
                    data.skinFilePath = file;
                    dispatcher.next();
                    return;
                }

                // No skin from the network and none stored: the flow is stopped with this error.
                dispatcher.error("fetch skin error");
            }
        });

        fetcher.start(mContext, data.initParamBean.resourceMode);
    }
}
