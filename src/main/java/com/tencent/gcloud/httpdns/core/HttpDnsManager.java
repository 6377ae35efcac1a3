/*
 * Static entry point of the DNS resolver. init stores the app ID, credentials and default timeout
 * in ConfigManager and registers one connectivity broadcast receiver on the application context.
 * getAddrByName then runs a DnsQueryTask on the caller's thread, reports the outcome and returns
 * the task's result addresses, or {"0", "0"} on missing input or any throwable. Each report merges
 * the task's custom fields with CommonReportParams and sends a HDNSGetHostByName event and a
 * monitor event, unless the task marks the answer as cached. sAppContext is set only when the
 * receiver is first registered, so lookups fail until that has happened.
 */
package com.tencent.gcloud.httpdns.core;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.gcloud.httpdns.BuildConfig;
import com.tencent.gcloud.httpdns.CommonReportParams;
import com.tencent.gcloud.httpdns.DnsQueryTask;
import com.tencent.gcloud.httpdns.base.log.DnsLog;
import com.tencent.gcloud.httpdns.base.report.ReportManager;
import com.tencent.gcloud.httpdns.core.config.ConfigManager;
import com.tencent.gcloud.httpdns.core.config.HttpUrlConfigs;
import com.tencent.gcloud.httpdns.core.config.IRemoteConfigProvider;

import java.util.HashMap;
import java.util.Map;

public final class HttpDnsManager {

    public static final String CELLULAR = "cellular";
    public static final String WIFI = "wifi";
    /**
     * Set only after init stores its configuration without throwing; volatile so other threads
     * read the latest value.
     */
    public static volatile boolean sInited = false;
    /**
     * Guarded by the class lock; once non-null, later registration calls return early, so at most
     * one receiver is registered through this path.
     */
    private static ConnectivityChangeReceiver sReceiver;
    /**
     * Application context captured at first receiver registration; while null, lookups return the
     * failure pair and reporting is skipped.
     */
    private static Context sAppContext;

    public static void init(Context appContext, String appId, boolean enableReport, int timeout) {
        init(appContext, appId, null, null, enableReport, timeout);
    }

    /**
     * Synchronized on the class, so concurrent init calls apply their ConfigManager settings one
     * after another. Exceptions are logged rather than thrown, and in that case sInited keeps its
     * previous value.
     */
    public static synchronized void init(Context appContext, String appId, String dnsId, String dnsKey, boolean enableReport, int timeout) {

        try {
            /* 开始监听网络变化，如果之前有监听，则先停止之前的监听 */
            initConnectivityChangeReceiver(appContext);
            if (enableReport) {
                DnsLog.setLogLevel(Log.DEBUG);
            }

            ConfigManager.setAppId(appId);
            ConfigManager.setDnsId(dnsId);
            ConfigManager.setDnsKey(dnsKey);
            // Lookups that pass a timeout of zero or below fall back to this value.
            ConfigManager.setTimeout(timeout);

            DnsLog.i("GCloudDns init(%s, %s) called, timeout:%d, ver:%s, revision:%s",
                    appContext, appId, timeout, BuildConfig.VERSION_NAME, BuildConfig.REVISION);

            sInited = true;
        } catch (Exception e) {
            DnsLog.e("HttpDNS init error:" + e);
        }
    }

    public static void setOpenId(String openId) {
        ConfigManager.setOpenId(openId);
    }

    public static Context getAppContext() {
        return sAppContext;
    }

    public static void setRemoteConfigProvider(IRemoteConfigProvider provider) {
        ConfigManager.setRemoteConfigProvider(provider);
    }

    /**
     * A null context leaves the manager without an application context, so getAddrByName keeps
     * returning the failure pair until a later call supplies one.
     */
    public static void initConnectivityChangeReceiver(Context context) {
        if (context == null) {
            return;
        }

        synchronized (HttpDnsManager.class) {
            if (sReceiver != null) {
                return;
            }

            DnsLog.i("initConnectivityChangeReceiver");

            // The application context is kept rather than the caller's, so an Activity passed in
            // is not held by this static field.
            sAppContext = context.getApplicationContext();
            stopConnectivityChangeListener();
            sReceiver = new ConnectivityChangeReceiver();

            Context appContext = sAppContext;
            IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            appContext.registerReceiver(sReceiver, intentFilter);

        }
    }

    /**
     * Callbacks added before a receiver exists are dropped without notice, so this must follow
     * init.
     */
    public static synchronized void addConnectivityChangeCallback(
            NetworkChangeListener callback) {
        if (sReceiver == null) {
            return;
        }
        sReceiver.addListener(callback);
    }

    private static void stopConnectivityChangeListener() {
        if (sReceiver == null || sAppContext == null) {
            return;
        }

        try {
            sAppContext.unregisterReceiver(sReceiver);
            // Cleared only when unregistering succeeds; if it throws, the old receiver stays
            // referenced.
            sReceiver = null;
        } catch (Exception e) {
            //ignore
        }
    }

    /**
     * Blocks the caller until the query ends. On success the array comes from the task; a null or
     * empty domain, no application context, or any Throwable from the query or the report yields
     * {"0", "0"}.
     */
    public static String[] getAddrByName(
            String pluginName,
            String domain,
            String serverAddr,
            int timeout,
            boolean tryCache,
            HttpUrlConfigs configs) {

        if (sAppContext == null || TextUtils.isEmpty(domain)) {
            return new String[]{"0", "0"};
        }

        try {
            // Trimming happens after the emptiness check, so a domain of only spaces still reaches
            // the query.
            domain = domain.trim();
            if (timeout <= 0) {
                timeout = ConfigManager.getTimeout();
            }

            DnsQueryTask task = new DnsQueryTask(
                    sAppContext,
                    ConfigManager.getDnsChannel(),
                    domain,
                    serverAddr,
                    timeout,
                    tryCache,
                    configs);

            //此处为阻塞操作
            task.run();

            // Reporting runs on the same thread before returning; an exception thrown while
            // reporting is caught below and replaces the lookup result with the failure pair.
            reportDns(domain, task.getAddrs(), task.getUseTimeMills(), task.getCustomReportParams(), pluginName);
            return task.getResultAddrs();
        } catch (Throwable e) {
            DnsLog.w(e, "GetAddrByName failed");
            return new String[]{"0", "0"};
        }
    }

    private static void reportDns(String domain,
                                  String addrs,
                                  long useTimeMills,
                                  Map<String, String> customReportParams,
                                  String pluginName) {
        if (sAppContext == null) {
            return;
        }
        if (customReportParams == null) {
            customReportParams = new HashMap<String, String>();
        }

        DnsLog.d("Report::: GCloudDns version: %s(%s), Try to report %s", BuildConfig.VERSION_NAME, BuildConfig.REVISION,
                "HDNSGetHostByName");
        CommonReportParams commonReportParams = new CommonReportParams(sAppContext);
        // Common fields are merged last, so they overwrite any custom field with the same key,
        // such as a task-supplied netType.
        customReportParams.putAll(commonReportParams.getReportParams());
        for (final Map.Entry<String, String> entry : customReportParams.entrySet()) {
            DnsLog.d("Report::: %s: %s", entry.getKey(), entry.getValue());
        }

        // Cached answers, marked by isCache "1" or "true", produce no reports at all, including
        // the monitor event; other values such as "0" fall through to reporting.
        if (customReportParams.containsKey("isCache")) {
            String isCache = customReportParams.get("isCache");
            if ("1".equals(isCache) || "true".equals(isCache)) {
                DnsLog.d("Report::: not report for is cache");
                return;
            }
        }
        if (pluginName != null && !pluginName.isEmpty()) {
            customReportParams.put("plugin_name", pluginName);
        }
        DnsLog.d("Report::: do report domain: %s, addrs: %s, useTimeMills: %d", domain, addrs, useTimeMills);

        ReportManager.report(
                2,
                3,
                "HDNSGetHostByName",
                customReportParams);
        reportMonitor(domain, addrs, useTimeMills);
    }

    /**
     *
     * @param url 请求的域名
     * @param ips 返回的IP
     * @param useTimeMills 本次请求耗时
     */
    private static void reportMonitor(String url, String ips, long useTimeMills) {
        Map<String, String> data = new HashMap<>();

        data.put("componentName", "HTTPDNS");
        data.put("componentVersion", BuildConfig.VERSION_NAME);
        data.put("methodName", "getAddrByName");
        data.put("methodParams", url);
        // Exactly "0;0" is treated as a failed lookup with resultCode 0; any other address string
        // counts as success with 1.
        if ("0;0".equals(ips)) {
            data.put("resultCode", "0");
        } else {
            data.put("resultCode", "1");
        }
        data.put("resultData", ips);
        //默认为同步
        data.put("methodType", "1");
        // Sent as decimal milliseconds, e.g. "35" for a 35 ms query.
        data.put("duration", String.valueOf(useTimeMills));

        ReportManager.report(
                2,
                3,
                "monitor",
                data);
    }
}
