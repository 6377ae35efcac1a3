/*
 * Bridges a Unity game to the Camp open SDK. Static entry points called from Unity configure
 * CampOpenAPI, open the Camp app and send share messages, and results return to Unity as JSON
 * through UnitySendMessage. init must run first, because it registers the lifecycle tracker that
 * supplies CampOpenAPI's current activity and registers the app id. sendMessage parses a JSON
 * request and turns an image path or Base64 image data into a file in the cache's CampShare
 * folder, exposed through a FileProvider URI. That folder is shared state: each send empties it
 * before writing new files.
 */
package com.tencent.gamehelper.open;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.tencent.beacon.event.open.BeaconReport;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class GameAdapter {
    private static final String TAG = CampOpenAPI.TAG;
    /**
     * callbackObject and callbackMethod name the Unity GameObject and method that receive every
     * result JSON sent by callback.
     */
    private static final String callbackObject = "Canvas";
    private static final String callbackMethod = "onCampMessage";

    /**
     * Needs UnityPlayer.currentActivity to be non-null. The SDKActivityManager is registered on
     * the application before CampOpenAPI.init, so getCurrentActivity can answer once activities
     * change; calling init again adds a second lifecycle callback.
     */
    public static void init(String appId) {
        initLog();
        CampLog.d(TAG, "init openSDK, appId is " + appId);
        SDKActivityManager activityManager = new SDKActivityManager();
        UnityPlayer.currentActivity.getApplication().registerActivityLifecycleCallbacks(activityManager);
        CampOpenAPI.instance.init(SDKActivityManager::getCurrentActivity, UnityPlayer.currentActivity.getApplicationContext());
        CampOpenAPI.instance.registerApp(appId);
    }

    /**
     * Missing keys become empty strings through optString; invalid JSON is only logged, leaving
     * whatever config CampOpenAPI already held.
     */
    public static void setConfig(String json) {
        try {
            JSONObject object = new JSONObject(json);
            Config config = new Config.Builder()
                    .setSign(object.optString("sign"))
                    .setOAID(object.optString("oaid"))
                    .setUid(object.optString("uid"))
                    .setGameDiskSize(object.optString("gameDiskSize"))
                    .build();
            CampOpenAPI.instance.setConfig(config);
        } catch (Exception e) {
            CampLog.e(TAG, "init error", e);
        }
    }

    /**
     * Substitutes a config with all-empty fields when none was set, so CampOpenAPI always receives
     * a config; sendMessage calls this with a null handler.
     */
    public static void openCamp(final String schema, final String scene, OpenInnerBrowserHandler handler) {
        Config config = CampOpenAPI.instance.getConfig();
        if (config == null) {
            config = new Config.Builder()
                    .setSign("")
                    .setOAID("")
                    .setUid("")
                    .setGameDiskSize("")
                    .build();
        }
        CampOpenAPI.instance.setConfig(config);
        CampOpenAPI.instance.openCamp(schema, scene, handler, new CampCallback() {
            @Override
            public void onSuccess() {
                CampLog.d(TAG, "openCamp success");
                // The install flag is reported as 1 when Camp is installed, otherwise 0.
                Reporter.reportOpenCampEvent(schema, scene, CampOpenAPI.instance.isInstall() ? 1 : 0);
                callback(new GameRet(0, null).toJson());
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                CampLog.d(TAG, "openCamp fail, code is " + errorCode + ",message is "
                        + errorMsg);
                callback(new GameRet(errorCode, errorMsg).toJson());
            }
        });
    }

    /**
     * Returns the Beacon OAID, turning null into an empty string.
     */
    private static String getOaId() {
        String oaId = BeaconReport.getInstance().getOAID();
        if (oaId == null) {
            oaId = "";
        }
        return oaId;
    }

    public static boolean isCampInstall() {
        CampLog.d(TAG, "isCampInstall");
        return CampOpenAPI.instance.isInstall();
    }

    public static boolean isCampVersionSupport() {
        CampLog.d(TAG, "isVersionSupport");
        return CampOpenAPI.instance.isVersionSupport();
    }

    public static void sendMessage(String params) {
        CampLog.d(TAG, "sendMessage, params is " + params);
        Reporter.reportShareStart();
        // Clears files left in CampShare by earlier shares before a new image may be written
        // there.
        deleteNoUseFile();
        final CampMessage message = new CampMessage();
        // An exception here stops filling fields, but the partly filled message is still used
        // below.
        try {
            JSONObject object = new JSONObject(params);
            message.type = object.optInt("type");
            message.scene = object.optInt("scene");
            message.title = object.optString("title");
            message.description = object.optString("description");
            message.thumb = object.optString("thumb");
            String thumbData = object.optString("thumbData");
            if (!TextUtils.isEmpty(thumbData)) {
                message.thumbData = Base64.decode(thumbData, Base64.DEFAULT);
            }
            // A path becomes a content URI, the original path, a remote URL unchanged, or null.
            message.uri = getFileUri(object.optString("path"));
            String imageData = object.optString("imageData");
            // imageData wins over path: when both are given, the saved image's URI overwrites the
            // one from path.
            if (!TextUtils.isEmpty(imageData)) {
                byte[] bytes = Base64.decode(imageData, Base64.DEFAULT);
                // saveToFile returns null when there is no activity or the folder cannot be made;
                // getFileUri then yields a null uri.
                String file = saveToFile(bytes);
                message.uri = getFileUri(file);
            }
            JSONObject extras;
            String extra = object.optString("extra");
            // Extra text that is not a JSON object is wrapped instead, so extra "abc" becomes
            // {"extraStr":"abc"}.
            try {
                extras = new JSONObject(extra);
            } catch (JSONException e) {
                extras = new JSONObject();
                extras.put("extraStr", extra);
            }
            // The version stamp overwrites any same-named key the caller put in extra.
            extras.put(CampOpenAPI.CAMP_META_VERSION, "1.0.2025120500");
            message.extra = extras.toString();
        } catch (Exception e) {
            CampLog.e(TAG, "sendMessage error", e);
        }
        // Without Camp installed the message is not sent; Camp is opened with a schema instead,
        // and only openCamp's result reaches Unity.
        if (!isCampInstall()) {
            openCamp("smobagamehelper://camp_open_sdk_send_message", "shareCamp", null);
            return;
        }
        CampOpenAPI.instance.sendMessage(message, new CampCallback() {

            @Override
            public void onSuccess() {
                CampLog.d(TAG, "sendMessage success");
                Reporter.reportShareEnd(true, 0);
                callback(new GameRet(0, null).toJson());
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                CampLog.d(TAG, "sendMessage fail, code is " + errorCode + ",message is " + errorMsg);
                Reporter.reportShareEnd(false, errorCode);
                callback(new GameRet(errorCode, errorMsg).toJson());
            }
        });
    }

    /**
     * Exceptions thrown by UnitySendMessage are caught and logged, so an SDK callback never
     * propagates them.
     */
    private static void callback(String data) {
        try {
            UnityPlayer.UnitySendMessage(callbackObject, callbackMethod, data);
        } catch (Exception e) {
            CampLog.e(TAG, "callback error", e);
        }
    }

    /**
     * Deletes only the direct children of CampShare and ignores each delete result; File.delete
     * fails on non-empty subdirectories, so their contents remain.
     */
    private static void deleteNoUseFile() {
        Activity activity = UnityPlayer.currentActivity;
        if (activity == null) {
            return;
        }
        try {
            File file = new File(activity.getCacheDir() + "/CampShare");
            if (!file.exists() || !file.isDirectory()) {
                return;
            }
            File[] files = file.listFiles();
            if (files == null || files.length == 0) {
                return;
            }
            for (File f : files) {
                f.delete();
            }
        } catch (Exception e) {
            Log.e(TAG, "deleteNoUseFile error", e);
        }
    }

    /**
     * Names the file from the current time in milliseconds with a .png suffix whatever the bytes
     * hold; two saves within one millisecond would target the same file.
     */
    private static String saveToFile(byte[] bytes) {
        Activity activity = UnityPlayer.currentActivity;
        if (activity == null) {
            return null;
        }
        File file = new File(activity.getCacheDir() + "/CampShare/temp_" + System.currentTimeMillis() + ".png");
        File parentDir = file.getParentFile();
        if (parentDir != null && !parentDir.exists()) {
            boolean success = parentDir.mkdirs();
            if (!success) {
                return null;
            }
        }
        try (OutputStream stream = new FileOutputStream(file)) {
            stream.write(bytes);
            stream.flush();
        } catch (Exception e) {
            CampLog.e(TAG, "file save error", e);
        }
        return file.getAbsolutePath();
    }

    /**
     * Returns a content URI string on API 24 and above, otherwise a plain path, after making sure
     * the file sits in CampShare.
     */
    private static String getFileUri(String path) {
        if (TextUtils.isEmpty(path)) {
            CampLog.d(TAG, "path is null or empty");
            return null;
        }
        Activity activity = UnityPlayer.currentActivity;
        if (activity == null) {
            CampLog.d(TAG, "unity activity is null");
            return null;
        }
        File file = new File(path);
        // Any path starting with "http" is treated as a remote URL and returned unchanged; the
        // "https" test is covered by the first.
        if (!TextUtils.isEmpty(path) && (path.startsWith("http") || path.startsWith("https"))) {
            return path;
        }
        if (!file.exists()) {
            CampLog.e(TAG, "file not exist");
            return null;
        }
        // Files outside the share cache are copied there so the provider can expose them
        File newFile;
        // The folder test is a string prefix check, so a file already under cache/CampShare is
        // used in place.
        if (path.startsWith(activity.getCacheDir() + "/CampShare")) {
            newFile = file;
        } else {
            // A file elsewhere, such as /sdcard/a.png, is copied to cache/CampShare/a.png,
            // replacing any earlier file with that name.
            newFile = new File(activity.getCacheDir() + "/CampShare/" + file.getName());
            // Skips copying a file onto itself, since copyTo deletes the destination first and
            // would destroy the source.
            if (!file.getAbsoluteFile().equals(newFile.getAbsoluteFile())) {
                copyTo(file, newFile);
            }
        }
        // The content URI uses the authority package name plus ".CAMP_OPEN_SDK_PROVIDER" and
        // grants Camp's package read access; below API 24, or if this throws, the original file
        // path is returned rather than the copy's.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                String authority = activity.getPackageName() + ".CAMP_OPEN_SDK_PROVIDER";
                Uri uri = FileProvider.getUriForFile(activity, authority, newFile);
                activity.grantUriPermission(CampOpenAPI.CAMP_PACKAGE, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                return uri.toString();
            } catch (Exception e) {
                CampLog.e(TAG, "get uri fail", e);
            }
        }
        return file.getPath();
    }

    /**
     * Replaces the destination by deleting it first; every failure is logged and returns silently,
     * so the caller cannot tell whether the copy exists.
     */
    private static void copyTo(File oldFile, File newFile) {
        if (!oldFile.exists()) {
            CampLog.d(TAG, "old file not exist");
            return;
        }
        if (newFile.exists()) {
            boolean success = newFile.delete();
            if (!success) {
                CampLog.d(TAG, "new file delete error");
                return;
            }
        }
        File parentDir = newFile.getParentFile();
        if (parentDir != null && !parentDir.exists()) {
            boolean success = parentDir.mkdirs();
            if (!success) {
                CampLog.d(TAG, "make file error");
                return;
            }
        }
        try (InputStream input = new FileInputStream(oldFile); OutputStream output = new FileOutputStream(newFile);
        ) {
            byte[] bytes = new byte[1024];
            int len;
            // Streams in 1024-byte chunks, writing only the len bytes each read filled.
            while ((len = input.read(bytes)) != -1) {
                output.write(bytes, 0, len);
            }
            output.flush();
        } catch (Exception e) {
            CampLog.e(TAG, "file copy error");
        }
    }

    private static void initLog() {
    }

}
