package com.tencent.gcloud.httpdns.core.config;

/**
 * Remote settings of the game; a key it does not hold answers defaultValue.
 */
public interface IRemoteConfigProvider {
    String getString(String key, String defaultValue);
}
