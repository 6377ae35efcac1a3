/*
 * Builds the report fields shared by every DNS report: the SDK version, the app and user IDs from
 * ConfigManager, and the network type and package name read through the stored Context.
 */
package com.tencent.gcloud.httpdns;

import android.content.Context;

import com.tencent.gcloud.httpdns.core.config.ConfigManager;

import java.util.HashMap;
import java.util.Map;

public final class CommonReportParams {
    private Context context;

    public CommonReportParams(Context context) {
        this.context = context;
    }

    public Map<String, String> getReportParams() {
        // Sized for the five fields added below.
        Map<String, String> params = new HashMap<String, String>(6);
        params.put("sdk_Version", BuildConfig.VERSION_NAME);
        params.put("appID", ConfigManager.getAppId());
        params.put("userID", ConfigManager.getOpenId());
        params.put("netType", DeviceInfoUtil.getNetworkType(context));
        params.put("bundle_id", PackageInfoUtil.getPackageName(context));

        return params;
    }
}
