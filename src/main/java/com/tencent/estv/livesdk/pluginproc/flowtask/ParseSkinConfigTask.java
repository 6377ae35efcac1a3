/*
 * Extracts app_config.json from the skin zip at initData.skinFilePath into the temporary
 * directory, reads it as UTF-8 and stores the text in initData.appConfig for later tasks such as
 * InitBuglyTask. process calls next() when a non-empty config was read and error() in every other
 * case.
 */
package com.tencent.estv.livesdk.pluginproc.flowtask;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.box.trackLite.Track;
import com.tencent.estv.host.flowTaskLib.FlowTask;
import com.tencent.estv.host.flowTaskLib.FlowTaskDispatcher;
import com.tencent.estv.livesdk.pluginproc.InitData;
import com.tencent.estv.livesdk.utils.FilePath;
import com.tencent.estv.livesdk.utils.FileUtils;
import com.tencent.estv.livesdk.utils.L;

import java.io.File;
import java.io.IOException;

/**
 * 解析皮肤zip包配置文件task
 */
public class ParseSkinConfigTask extends FlowTask<InitData> {


    private static final String TAG = "livesdk_ParsePlugin";
    private final Context context;


    public ParseSkinConfigTask(Context context) {
        this.context = context;
    }


    @Override
    public void process(InitData initData, FlowTaskDispatcher<InitData> flowTaskDispatcher) {
        L.d(TAG, "ParsePluginInfoTask start...");
        long startTime = System.currentTimeMillis();
        try {
            //获取相应环境下的配置
            File appInfo = initData.skinFilePath;
            //检查启动插件配置是否存在
            if (appInfo.exists()) {
                //存在，拷贝到本地进行数据解析
                File tmpDir = FilePath.DIR_TMP;
                String appConfig = loadAppConfig(tmpDir, appInfo);
                // This also catches the "" that loadAppConfig returns after an IOException, so an
                // extraction failure is reported as an empty config.
                if (TextUtils.isEmpty(appConfig)) {
                    Track.getInstance().event("box_tv_parse_skin_config", Track.getInstance().buildAdditionParamsMap("-1", "" + (System.currentTimeMillis() - startTime), "app config is empty"));
                    flowTaskDispatcher.error("parse skin config error");
                    return;
                }
                long parseInfoEnd = System.currentTimeMillis();
                L.d(TAG, "ParsePluginInfoTask end, cost = " + (parseInfoEnd - startTime));
                initData.appConfig = appConfig;
                Track.getInstance().event("box_tv_parse_skin_config", Track.getInstance().buildAdditionParamsMap("0", "" + (System.currentTimeMillis() - startTime), ""));
                //分发
                flowTaskDispatcher.next();
                // Returning here keeps the fall-through error() at the bottom from also firing.
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Track.getInstance().event("box_tv_parse_skin_config", Track.getInstance().buildAdditionParamsMap("-1", "" + (System.currentTimeMillis() - startTime), e.getMessage()));
        }
        flowTaskDispatcher.error("parse skin config error");
    }

    /**
     * Copies the entry out of the zip into tmpDir, then reads tmpDir/app_config.json back as
     * UTF-8. Any IOException is swallowed and turned into "", which the caller treats as failure.
     */
    private String loadAppConfig(File tmpDir, File appInfo) {
        try {
            FileUtils.copyFileFormZip(appInfo, "app_config.json", tmpDir);
            String appConfig = FileUtils.readFile2String(new File(tmpDir, "app_config.json"), "UTF-8");
            L.d(TAG, "appConfig:" + appConfig);
            return appConfig;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    private void copyFromAssets(Context context, File tmpFile) throws IOException {
        boolean success = FileUtils.writeFileFromIS(tmpFile, context.getAssets().open("est.skin"), false);
        if (!success) {
            throw new IOException();
        }
    }
}
