/*
 * Builds and reads the encrypted query parameters attached to launch links. generateParams and
 * spliceParams gather Config fields and device storage figures into JSON, encrypt it with
 * CampXXTEA under a key derived from appId and the current time, Base64-encode it, and append it
 * as ca_data alongside ca_appId, ca_time, ca_channel and ca_scene. decryptData reverses this,
 * either from a URL or from the three raw values, rebuilding the key from ca_appId and ca_time, so
 * both sides depend on the same getKey derivation. The URL encode and decode helpers stand apart
 * from this path.
 */
package com.tencent.gamehelper.open.utils;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.tencent.gamehelper.open.CampLog;
import com.tencent.gamehelper.open.Config;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryParamsUtils {

    private static String TAG = "QueryParamsUtils";

    /**
     * The key string is appId followed by the time value modulo 100. Example: appId "A1" with time
     * 12345 gives 12345 % 100 = 45, so the key string is "A145". The MD5 text of that string from
     * CampMd5Util is used as bytes, or the raw string if that returns null; getBytes uses the
     * platform default charset. A negative parsed time gives a negative remainder, such as -45.
     */
    private static byte[] getKey(String appId, long currentSeconds) {
        String keyStr = appId + (currentSeconds % 100);
        String md5Str = CampMd5Util.getMD5(keyStr);
        if (md5Str != null) {
            return md5Str.getBytes();
        }
        return keyStr.getBytes();
    }


    /**
     * schema参数拼接
     *
     * @param schema  业务schema
     * @param scene   业务场景
     * @param appId   业务id
     * @param install 是否安装了营地
     */
    public static String generateParams(Config config, String schema, String scene, String appId, boolean install) {
        String schemaNew = schema;

        // The value from System.currentTimeMillis() is both reduced into the key and sent as
        // ca_time, which is what lets decryptData rebuild the key.
        long currentSeconds = System.currentTimeMillis();
        byte[] key = getKey(appId, currentSeconds);

        JSONObject jsonObject = getDataObject(config, install);

        // If encryption fails, encryptData returns an empty string, which is still appended as
        // ca_data.
        String data = encryptData(jsonObject.toString(), key);
        // When the host is not installed, the link is replaced by a web redirect page, and the
        // original schema travels as ca_schema.
        if (!install) {
            schemaNew = "https://redirect.example/h5/webdist/redirect-app/index.html";
        }
        Uri.Builder builder;
        try {
            builder = Uri.parse(schemaNew).buildUpon();
            builder.appendQueryParameter("ca_appId", appId);
            builder.appendQueryParameter("ca_data", data);
            builder.appendQueryParameter("ca_time", String.valueOf(currentSeconds));
            // ca_channel is always empty here; spliceParams is the variant that takes a channel.
            builder.appendQueryParameter("ca_channel", "");
            builder.appendQueryParameter("ca_scene", scene);
            if (!install)
                builder.appendQueryParameter("ca_schema", schema);
            // appendQueryParameter percent-escapes each value, including the + / = characters of
            // Base64, and Uri.getQueryParameter in decryptData decodes them back.
            return builder.build().toString();
        } catch (Exception e) {
            CampLog.e(TAG, "schema parse error.e:" + e);
            // Returns the untouched input schema, not the redirect URL, with no parameters added.
            return schema;
        }

    }

    /**
     * Uses UTF-8 when available and otherwise falls back to the platform-default overload; form
     * encoding turns a space into +.
     */
    public static String urlEncoded(String contentToEncode) {
        String encodedContent;
        try {
            encodedContent = URLEncoder.encode(contentToEncode, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            encodedContent = URLEncoder.encode(contentToEncode);
        }
        return encodedContent;
    }

    /**
     * A malformed % sequence makes URLDecoder throw IllegalArgumentException, which is not caught
     * here.
     */
    public static String urlDecoded(String contentToDecode) {
        String decodedContent;
        try {
            decodedContent = URLDecoder.decode(contentToDecode, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            decodedContent = URLDecoder.decode(contentToDecode);
        }
        return decodedContent;
    }

    /**
     * Produces {"ca_sub1","ca_sub2","ca_sub3","ext":{total_storage, available_storage,
     * install_camp as 1 or 0, game_disk_size}}. A JSONException stops the remaining puts and
     * returns the partial object; a null config throws past the catch.
     */
    private static JSONObject getDataObject(Config config, boolean install) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ca_sub1", config.getSign());
            jsonObject.put("ca_sub2", config.getOaid());
            jsonObject.put("ca_sub3", config.getUid());
            JSONObject jsonExt = new JSONObject();
            jsonExt.put("total_storage", StorageUtils.getTotalStorageSize());
            jsonExt.put("available_storage", StorageUtils.getAvailableStorageSize());
            jsonExt.put("install_camp", install ? 1 : 0);
            jsonExt.put("game_disk_size", config.getGameDiskSize());
            jsonObject.put("ext", jsonExt);
        } catch (JSONException e) {
            CampLog.e(TAG, "getDataObject error", e);
        }
        return jsonObject;
    }

    /**
     * The result is single-line Base64 (NO_WRAP) so it fits in a query value; any Throwable gives
     * an empty string rather than null.
     */
    public static String encryptData(String originData, byte[] bytes) {
        try {
            byte[] encrypt = CampXXTEA.encrypt(originData.getBytes(StandardCharsets.UTF_8), bytes);
            return Base64.encodeToString(encrypt, Base64.NO_WRAP);
        } catch (Throwable e) {
            CampLog.e(TAG, "encryptData error", e);
            return "";
        }
    }

    /**
     * Requires all three of ca_data, ca_time and ca_appId; empty input or a missing key returns
     * null.
     */
    public static String decryptData(String schema) {
        if (TextUtils.isEmpty(schema)) {
            return null;
        }
        Uri uri = Uri.parse(schema);
        Set<String> keys = uri.getQueryParameterNames();
        if (keys.contains("ca_data")
                && keys.contains("ca_time")
                && keys.contains("ca_appId")) {
            String appId = uri.getQueryParameter("ca_appId");
            String time = uri.getQueryParameter("ca_time");
            String data = uri.getQueryParameter("ca_data");
            return decryptData(data, appId, time);
        }
        return null;
    }

    /**
     * Base64-decodes, rebuilds the key with getKey, decrypts, then reads the result as UTF-8.
     * Non-numeric time text parses to 0, giving key appId + "0", which matches only when the
     * sender's time also ended in 00. Every failure returns null.
     */
    public static String decryptData(String originData, String appId, String timestamp) {
        try {
            if (TextUtils.isEmpty(timestamp)) {
                return null;
            }
            if (TextUtils.isEmpty(originData)) {
                return null;
            }

            byte[] dataByte = originData.getBytes(StandardCharsets.UTF_8);
            byte[] decodeByte = Base64.decode(dataByte, Base64.NO_WRAP);

            byte[] key = getKey(appId, safeParseLong(timestamp, 0));
            byte[] decrypt = CampXXTEA.decrypt(decodeByte, key);
            return new String(decrypt, StandardCharsets.UTF_8);
        } catch (Throwable e) {
            CampLog.e(TAG, "decryptData error", e);
            return null;
        }
    }

    /**
     * Returns defaultValue for null or non-numeric text such as "12a"; surrounding whitespace also
     * makes Long.parseLong fail.
     */
    public static long safeParseLong(String input, long defaultValue) {
        if (input == null) {
            return defaultValue;
        }
        try {
            return Long.parseLong(input);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Same encoding as generateParams with install fixed to true, so the schema is never replaced
     * and no ca_schema is added, but the caller chooses ca_channel.
     */
    public static String spliceParams(Config config, String schema, String scene, String channel, String appId) {
        long currentSeconds = System.currentTimeMillis();
        byte[] key = getKey(appId, currentSeconds);

        JSONObject jsonObject = getDataObject(config, true);
        String data = encryptData(jsonObject.toString(), key);

        Uri.Builder builder;
        try {
            builder = Uri.parse(schema).buildUpon();
            builder.appendQueryParameter("ca_appId", appId);
            builder.appendQueryParameter("ca_data", data);
            builder.appendQueryParameter("ca_time", String.valueOf(currentSeconds));
            builder.appendQueryParameter("ca_channel", channel);
            builder.appendQueryParameter("ca_scene", scene);
            return builder.build().toString();
        } catch (Exception e) {
            CampLog.e(TAG, "schema parse error.e:" + e);
            return schema;
        }
    }
}
