package com.tencent.gcloud.httpdns.core.config;

/**
 * How a lookup asks the HTTP DNS server: http://serverAddr + path + "?dn=" + domain.
 */
public final class HttpUrlConfigs {
    public static final String DEFAULT_PATH = "/d";

    private final String path;

    public HttpUrlConfigs(String path) {
        this.path = path;
    }

    public String getPath() {
        return path == null || path.isEmpty() ? DEFAULT_PATH : path;
    }
}
