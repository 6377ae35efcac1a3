package com.tencent.estv.livesdk.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.tencent.estv.livesdk.pluginproc.InitData;
import com.tencent.estv.shadow.common.whitelist.AuthBean;
import com.tencent.estv.shadow.common.whitelist.TabConfigBean;

import org.json.JSONObject;

import java.io.File;
import java.util.zip.ZipFile;

public class ESTUtil {
    /** The auth config value of key, null when there is none. */
    public static String getCfg(AuthBean authBean, String key) {
        return authBean == null || authBean.cfg == null ? null : authBean.cfg.get(key);
    }

    /** True when the auth config value of key is "1". */
    public static boolean getSwitch(AuthBean authBean, String key) {
        return "1".equals(getCfg(authBean, key));
    }

    /** True when the product's tab has its native switch open. */
    public static boolean getSwitch(TabConfigBean tabConfigBean, String productId) {
        TabConfigBean.EntryTab tab = findTab(tabConfigBean, productId);
        return tab != null && tab.product_switch == 1;
    }

    /** True when the product's tab has its H5 switch open. */
    public static boolean checkIfOpenedByH5(String productId) {
        TabConfigBean.EntryTab tab = findTab(InitData.getInstance().tabConfigBean, productId);
        return tab != null && tab.h5_switch == 1;
    }

    /** The H5 live page of the product; throws when it has none. */
    public static String getBoxH5Url(String productId) {
        TabConfigBean.EntryTab tab = findTab(InitData.getInstance().tabConfigBean, productId);
        if (tab == null || tab.h5_url == null || tab.h5_url.isEmpty()) {
            throw new IllegalStateException("no h5 url for " + productId);
        }
        return tab.h5_url;
    }

    /** The ids of the products whose native switch is open. */
    public static JsonArray getAvailableProductList() {
        JsonArray products = new JsonArray();
        TabConfigBean tabs = InitData.getInstance().tabConfigBean;
        if (tabs != null && tabs.product_tab_list != null) {
            for (TabConfigBean.EntryTab tab : tabs.product_tab_list) {
                if (tab.product_switch == 1) {
                    products.add(tab.product_id);
                }
            }
        }
        return products;
    }

    private static TabConfigBean.EntryTab findTab(TabConfigBean tabConfigBean, String productId) {
        if (tabConfigBean == null || tabConfigBean.product_tab_list == null) {
            return null;
        }
        for (TabConfigBean.EntryTab tab : tabConfigBean.product_tab_list) {
            if (tab.product_id != null && tab.product_id.equals(productId)) {
                return tab;
            }
        }
        return null;
    }

    /** Shows msg on the main thread while debug logging is on. */
    public static void debugToast(Context context, String msg) {
        if (L.DEBUG && context != null) {
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, msg, Toast.LENGTH_SHORT).show());
        }
    }

    /** The "version" of config.json in the plug-in zip, 0 when it cannot be read. */
    public static long getPluginVersion(File zip) {
        return readVersion(zip, "config.json");
    }

    /** The "version" of app_config.json in the skin zip, 0 when it cannot be read. */
    public static long getSkinVersion(File zip) {
        return readVersion(zip, "app_config.json");
    }

    private static long readVersion(File zip, String entry) {
        try (ZipFile zipFile = new ZipFile(zip)) {
            String text = new java.util.Scanner(zipFile.getInputStream(zipFile.getEntry(entry)), "UTF-8").useDelimiter("\\A").next();
            return new JSONObject(text).optLong("version", 0);
        } catch (Exception e) {
            return 0;
        }
    }
}
