/*
 * Builds a fresh map on each call from InitData's current plug-in version, skin version and env
 * id, plus the product id held by PluginDataHolder.
 */
package com.tencent.estv.livesdk.report;

import com.tencent.box.trackLite.ContentProvider;
import com.tencent.estv.livesdk.pluginproc.InitData;
import com.tencent.estv.shadow.common.whitelist.PluginDataHolder;

import java.util.HashMap;
import java.util.Map;

/**
 * The values of the moment that go with each tracked event.
 */
public class BoxParamProvider implements ContentProvider.ParamProvider {
    @Override
    public Map<String, String> getParams() {
        InitData data = InitData.getInstance();
        Map<String, String> params = new HashMap<>();
        params.put("plugin_version", String.valueOf(data.pluginVersion));
        params.put("skin_version", String.valueOf(data.skinVersion));
        params.put("env_id", String.valueOf(data.envId));
        String productId = PluginDataHolder.getInstance().productId;
        // A missing product id is sent as an empty string, so the key is always present.
        params.put("product_id", productId == null ? "" : productId);
        return params;
    }
}
