// Stand-in for the analytics SDK's report settings: the fixed fields of every event and a
// provider of the values of the moment.
package com.tencent.box.trackLite;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builder gathers the fixed report fields into an insertion-ordered map, where calling a setter
 * twice keeps only the later value, and build hands that map and the provider to the new
 * ContentProvider; Track.event merges the provider's current params into each logged event.
 */
public class ContentProvider {
    public interface ParamProvider {
        Map<String, String> getParams();
    }

    final Map<String, String> fields;
    final ParamProvider provider;

    private ContentProvider(Map<String, String> fields, ParamProvider provider) {
        this.fields = fields;
        this.provider = provider;
    }

    public static class Builder {
        private final Map<String, String> fields = new LinkedHashMap<>();
        private final ParamProvider provider;

        public Builder(ParamProvider provider) {
            this.provider = provider;
        }

        private Builder put(String key, String value) {
            fields.put(key, value);
            return this;
        }

        public Builder setAttaId(String v) { return put("atta_id", v); }

        public Builder setToken(String v) { return put("token", v); }

        public Builder setAppID(String v) { return put("app_id", v); }

        public Builder setAppKey(String v) { return put("app_key", v); }

        public Builder setAppVersion(String v) { return put("app_version", v); }

        public Builder setOpenID(String v) { return put("open_id", v); }

        public Builder setUID(String v) { return put("uid", v); }

        public Builder setAccType(String v) { return put("acc_type", v); }

        public Builder setAreaId(String v) { return put("area_id", v); }

        public Builder setBusiness(String v) { return put("business", v); }

        public Builder setDevice(String v) { return put("device", v); }

        public Builder setBID(String v) { return put("bid", v); }

        public Builder setGameId(String v) { return put("game_id", v); }

        public Builder setPartition(String v) { return put("partition", v); }

        public Builder setRoleId(String v) { return put("role_id", v); }

        public Builder setSdkAppId(String v) { return put("sdk_app_id", v); }

        public Builder setRefer(String v) { return put("refer", v); }

        public ContentProvider build() {
            return new ContentProvider(fields, provider);
        }
    }
}
