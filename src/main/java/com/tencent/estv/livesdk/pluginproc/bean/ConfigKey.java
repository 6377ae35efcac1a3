/*
 * Defines the names of server-side configuration switches and values. It also gathers all of them
 * into one JSONArray, collection, which a static block fills once when the class loads. Other
 * tasks pass these keys to ESTUtil together with the auth reply. For example, AuthRequestTask
 * checks BOX_SWITCH and GetPopupWinRequestTask checks POPUP_WIN_SWITCH.
 */
package com.tencent.estv.livesdk.pluginproc.bean;

import org.json.JSONArray;

public class ConfigKey {

    /**
     * box整体模块开关
     */
    public static final String BOX_SWITCH = "box_switch";

    /**
     * Hippy配置
     */
    public static final String COMMUNITY_HIPPY_CONFIG = "community_hippy_config_android";

    /**
     * Hippy配置2
     */
    public static final String COMMUNITY_HIPPY_CONFIG2 = "community_hippy_config_android2";

    /**
     * Hippy预请求
     */
    public static final String COMMUNITY_HIPPY_PRE_REQUEST = "community_hippy_pre_request";

    // 插件更新
    public static final String PLUGIN_UPDATE_CFG = "android_plugin_update_cfg";

    // 插件更新new
    public static final String PLUGIN_UPDATE_CFG_NEW = "android_plugin_update_cfg_new";

    // 新版弹窗
    public static final String POPUP_WIN_SWITCH = "popup_win_switch";
    /**
     * Has no doc comment of its own, but sits beside POPUP_WIN_SWITCH and is added to collection
     * like the other keys.
     */
    public static final String POPUP_WIN_CD = "popup_win_cd";

    // android 全屏异形屏配置
    public static final String ANDROID_HOLE_PHONE = "android_hole_phone";

    /**
     * Unlike the other keys, this value starts with an uppercase letter; the string is used
     * exactly as written.
     */
    public static final String ANDROID_NOTCH_ADAPTER_SWITCH = "Android_notch_adapter_switch";


    /**
     * 直播间皮肤更新配置
     */
    public static final String SKIN_UPDATE_CFG = "android_skin_update_cfg";

    /**
     * 反沉迷开关
     */
    public static final String ANTI_ADDICTION_SWITCH = "anti_addiction_switch";

    /**
     * 未成年观看时间
     */
    public static final String ANTI_ADDICTION_WATCH_TIME = "anti_addiction_watch_time";

    /**
     * 预约开播宣传
     */
    public static final String ANCHOR_SUB_SWTICH = "anchor_sub_switch";

    /**
     * 退出进程
     */
    public static final String ANDROID_KILL_PROC_WHEN_EXIT_SWITCH = "android_kill_proc_when_exit_switch";

    // bundle预加载
    public static final String COMMUNITY_HIPPY_PRE_INIT = "community_hippy_pre_init";

    /**
     * 悬浮窗窗口控制
     */
    public static final String FLOATWINDOW_SWITCH = "floatwindow_switch";

    /**
     * 华为修复方案开关
     */
    public static final String HUAWEI_FIX_SWITCH = "huawei_fix_switch";

    /**
     * H5直播间重建开关
     */
    public static final String SHOULD_RECOVERY_SWITCH = "should_recovery_switch";

    /**
     * h5直播间弹窗开关
     */
    public static final String POPUP_H5_WIN_SWITCH = "popup_h5_win_switch";

    /**
     * 是否展示直播间左上角返回按钮
     */
    public static final String SLUG_LEFT_BACK_BTN_SWITCH = "left_back_btn_switch";

    /**
     * H5社区配置
     */
    public static final String COMMUNITY_H5_CONFIG = "community_h5_config";

    /**
     * Public and mutable. It holds 22 keys, in an order that differs from the declaration order. A
     * new key needs both a constant and a put below, and putting the same key twice would list it
     * twice.
     */
    public static JSONArray collection = new JSONArray();

    static {
        // Runs once, when ConfigKey is first loaded, so collection is complete before any code
        // reads it.
        collection.put(BOX_SWITCH);
        collection.put(COMMUNITY_HIPPY_CONFIG);
        collection.put(COMMUNITY_H5_CONFIG);
        collection.put(COMMUNITY_HIPPY_PRE_REQUEST);
        collection.put(PLUGIN_UPDATE_CFG);
        collection.put(PLUGIN_UPDATE_CFG_NEW);
        collection.put(POPUP_WIN_SWITCH);
        collection.put(ANDROID_HOLE_PHONE);
        collection.put(ANDROID_NOTCH_ADAPTER_SWITCH);
        collection.put(SKIN_UPDATE_CFG);
        collection.put(ANDROID_KILL_PROC_WHEN_EXIT_SWITCH);
        collection.put(POPUP_WIN_CD);
        collection.put(ANTI_ADDICTION_SWITCH);
        collection.put(ANTI_ADDICTION_WATCH_TIME);
        collection.put(ANCHOR_SUB_SWTICH);
        collection.put(COMMUNITY_HIPPY_PRE_INIT);
        collection.put(COMMUNITY_HIPPY_CONFIG2);
        collection.put(FLOATWINDOW_SWITCH);
        collection.put(HUAWEI_FIX_SWITCH);
        collection.put(SHOULD_RECOVERY_SWITCH);
        collection.put(POPUP_H5_WIN_SWITCH);
        collection.put(SLUG_LEFT_BACK_BTN_SWITCH);
    }
}
