/*
 * Reads the package's config JSON from InitData's auth info. It then either reuses the stored
 * target file or downloads into a ".download" sibling, checks that file's MD5 and moves it over
 * the target. Subclasses only pick the config key and the target file. setCallback must come
 * before start, because every outcome, including any exception, is reported through the callback
 * on the fetch thread.
 */
package com.tencent.estv.livesdk.pluginproc.download;

import android.content.Context;

import com.tencent.estv.livesdk.pluginproc.InitData;
import com.tencent.estv.livesdk.utils.ESTUtil;
import com.tencent.estv.livesdk.utils.FileUtils;
import com.tencent.estv.livesdk.utils.L;

import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches one package named by an auth config value {"url", "version", "md5"} on its own thread:
 * the stored file when its MD5 matches, else a download that must match, stored in its place.
 */
public abstract class FileFetcher {
    private static final String TAG = "livesdk_FileFetcher";
    public static final int TIMEOUT_MS = 15000;

    public interface Callback {
        void onSuccess(File file, long version);

        void onFail(String error);
    }

    private Callback callback;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** The auth config key that names the package for this resource mode. */
    protected abstract String getConfigKey(String resourceMode);

    /** Where the package is stored. */
    protected abstract File getTargetFile();

    /**
     * Returns at once; the result arrives later on the new thread.
     */
    public void start(Context context, final String resourceMode) {
        new Thread(() -> fetch(resourceMode), "estv-fetch").start();
    }

    private void fetch(String resourceMode) {
        String key = getConfigKey(resourceMode);
        File target = getTargetFile();
        try {
            String cfg = ESTUtil.getCfg(InitData.getInstance().authInfo, key);
            // A missing or empty config value fails with "no " plus the key before any file is
            // touched.
            if (cfg == null || cfg.isEmpty()) {
                callback.onFail("no " + key);
                return;
            }
            JSONObject object = new JSONObject(cfg);
            // getString and getLong throw JSONException when a field is absent, and the catch
            // below reports that through onFail.
            String md5 = object.getString("md5");
            long version = object.getLong("version");
            // md5 of an unreadable file is null, which equalsIgnoreCase treats as a mismatch, so
            // the package is downloaded again.
            if (target.exists() && md5.equalsIgnoreCase(FileUtils.md5(target))) {
                L.d(TAG, target + " is up to date");
                callback.onSuccess(target, version);
                return;
            }
            // Downloading beside the target keeps the stored copy intact until the new one has
            // passed its MD5 check.
            File download = new File(target.getPath() + ".download");
            HttpURLConnection connection = (HttpURLConnection) new URL(object.getString("url")).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            try (InputStream in = connection.getInputStream()) {
                if (!FileUtils.writeFileFromIS(download, in, false)) {
                    callback.onFail("cannot write " + download);
                    return;
                }
            } finally {
                connection.disconnect();
            }
            if (!md5.equalsIgnoreCase(FileUtils.md5(download))) {
                download.delete();
                callback.onFail("md5 mismatch of " + key);
                return;
            }
            // The old file is removed first so that renameTo moves the download onto a free name.
            target.delete();
            if (!download.renameTo(target)) {
                callback.onFail("cannot store " + target);
                return;
            }
            callback.onSuccess(target, version);
        } catch (Exception e) {
            callback.onFail(key + ": " + e);
        }
    }
}
