/*
 * Keeps the HTTP DNS settings in static volatile fields that any thread may set and read. Until
 * they are set, the ids are null and the timeout is 2000 ms.
 */
package com.tencent.gcloud.httpdns.core.config;

/**
 * The settings given at init and by setOpenId; the DNS channel comes from the remote config.
 */
public final class ConfigManager {
    public static final String DNS_CHANNEL_KEY = "httpdns_channel";
    public static final String DEFAULT_DNS_CHANNEL = "http";
    public static final int DEFAULT_TIMEOUT = 2000;

    private static volatile String sAppId;
    private static volatile String sOpenId;
    private static volatile String sDnsId;
    private static volatile String sDnsKey;
    private static volatile int sTimeout = DEFAULT_TIMEOUT;
    private static volatile IRemoteConfigProvider sRemoteConfigProvider;

    private ConfigManager() {
    }

    public static String getAppId() {
        return sAppId;
    }

    public static void setAppId(String appId) {
        sAppId = appId;
    }

    public static String getOpenId() {
        return sOpenId;
    }

    public static void setOpenId(String openId) {
        sOpenId = openId;
    }

    public static void setDnsId(String dnsId) {
        sDnsId = dnsId;
    }

    public static void setDnsKey(String dnsKey) {
        sDnsKey = dnsKey;
    }

    /** Lookup time limit in milliseconds; zero or less keeps the default. */
    public static int getTimeout() {
        return sTimeout;
    }

    public static void setTimeout(int timeout) {
        // A non-positive value resets the timeout to the default rather than keeping the previous
        // one; for example, setTimeout(0) gives 2000.
        sTimeout = timeout > 0 ? timeout : DEFAULT_TIMEOUT;
    }

    public static void setRemoteConfigProvider(IRemoteConfigProvider provider) {
        sRemoteConfigProvider = provider;
    }

    public static String getDnsChannel() {
        // Read once into a local, so the null check and the call use the same provider even if
        // another thread replaces it.
        IRemoteConfigProvider provider = sRemoteConfigProvider;
        // Without a provider the channel is "http", and a provider that lacks the key answers that
        // same default.
        return provider == null ? DEFAULT_DNS_CHANNEL : provider.getString(DNS_CHANNEL_KEY, DEFAULT_DNS_CHANNEL);
    }
}
