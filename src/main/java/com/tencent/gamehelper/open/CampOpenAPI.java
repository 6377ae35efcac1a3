/*
 * Launches a separate host package from a client app, either by opening a deep link built from a
 * schema or by sending an explicit intent that carries a message, and reports the result through a
 * CampCallback. All state lives on the one static instance. init supplies the context and the
 * ContextCallback that starts activities, registerApp sets the appId, and setConfig supplies the
 * Config that gets encrypted into the link; these must run before openCamp, which otherwise fails
 * with -1 or -6. If the host is installed, openCamp opens the rewritten schema directly; if not,
 * it hands a redirect web URL to an OpenInnerBrowserHandler or to a browser chooser.
 */
package com.tencent.gamehelper.open;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.gamehelper.open.utils.QueryParamsUtils;

public class CampOpenAPI {
    public static String CAMP_PACKAGE = "com.tencent.gamehelper.smoba";
    public static String CAMP_ENTRY_CLASS = "com.tencent.gamehelper.open.host.CampEntryActivity";
    public static String CAMP_META_VERSION = "open_sdk_version";
    public static String EXTRA_PACKAGE = "extra_package";
    public static String EXTRA_DATA = "extra_data";
    public static String ROUTE_TYPE = "route_type";
    public static String OPEN_SDK = "openSdk";
    public static String RESULT_CODE = "result_code";
    public static String RESULT_MESSAGE = "result_message";
    /**
     * Created eagerly, so every caller shares the same appId, config and last callback.
     */
    public static CampOpenAPI instance = new CampOpenAPI();
    public static String TAG = "CampOpenAPI";
    private String appId = null;
    private Context context = null;
    private Config config = null;
    /**
     * Holds the callback from the latest openCamp or sendMessage call; openCamp stores it before
     * validation, sendMessage only after its checks pass.
     */
    public CampCallback callback = null;
    public ContextCallback contextCallback = null;

    /**
     * Keeps two context sources: context is used for package-manager lookups, while
     * contextCallback.getContext() is read at launch time to get the context that starts
     * activities.
     */
    void init(ContextCallback contextCallback, Context context) {
        this.contextCallback = contextCallback;
        this.context = context;
    }
    void setConfig(Config config){
        this.config=config;
        CampLog.i(TAG, "config:" + config);
    }

    Config getConfig(){
        return this.config;
    }

    void openCamp(String schema, String scene, OpenInnerBrowserHandler openInnerBrowserHandler, CampCallback campCallback){
        this.callback= campCallback;
        if (checkParameters(schema, campCallback)) {
            return;
        }
        // Install state decides both the URL that generateParams builds (the schema itself, or a
        // web redirect carrying it as ca_schema) and the launch route below.
        boolean installCamp = isInstall();
        String newSchema=QueryParamsUtils.generateParams(config,schema,scene,appId,installCamp);
        CampLog.i(TAG, "schema:" + schema +"new schema:" + newSchema);
        if(installCamp){
            Uri uri;
            try{
                uri = Uri.parse(newSchema);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.putExtra(ROUTE_TYPE, OPEN_SDK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // NEW_TASK is set because the supplied context may not be an activity; onSuccess
                // only means startActivity did not throw.
                this.contextCallback.getContext().startActivity(intent);
                campCallback.onSuccess();
            }catch (Exception e){
                campCallback.onFail(-99,null);
                CampLog.e(TAG,"start camp entry activity error",e);
            }
            return;
        }
        // A supplied handler receives the redirect URL, and success is reported without checking
        // what the handler does with it.
        if(openInnerBrowserHandler!=null){
            openInnerBrowserHandler.onOpenBrowser(newSchema);
            campCallback.onSuccess();
        }else {
            try {
                Uri uri=Uri.parse(newSchema);
                Intent intent=new Intent(Intent.ACTION_VIEW,uri);
                //如果没有以下代码，则会以当前context启动intent,如果当前的context不属于当前activity，则报错
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Intent chooseIntent = Intent.createChooser(intent,"请选择浏览器");
                // Resolves the plain VIEW intent rather than the chooser, so success is reported
                // only when some activity can handle the URL; resolution uses the init context,
                // while launch uses contextCallback's.
                ComponentName componentName=intent.resolveActivity(context.getPackageManager());
                if (componentName != null) {
                    this.contextCallback.getContext().startActivity(chooseIntent);
                    campCallback.onSuccess();
                    return;
                }
                CampLog.e(TAG,"browser open failed. error:no enabled browser");
            }catch (Throwable e){
                CampLog.e(TAG,"browser open failed. error:"+e);
            }
            // Reached both when nothing resolves and when building or starting the intent throws;
            // both cases report -7.
            campCallback.onFail(-7,"schema格式不正确");
        }
    }

    private boolean checkParameters(String schema, CampCallback campCallback) {
        if (TextUtils.isEmpty(appId)) {
            campCallback.onFail(-1, "appId不能为空");
            CampLog.d(TAG, "appId not init");
            return true;
        }
        if(config==null){
            campCallback.onFail(-6, "config不能为空");
            CampLog.d(TAG, "config is null ");
            return true;
        }

        if (TextUtils.isEmpty(schema)||!schema.startsWith("smobagamehelper://")) {
            campCallback.onFail(-7, "schema不能为空");
            CampLog.e(TAG, "schema is not empty");
            return true;
        }
        return false;
    }


    /**
     * This key becomes appId, which is sent as ca_appId and also seeds the encryption key in
     * QueryParamsUtils.
     */
    void registerApp(String ApiKey) {
        this.appId = ApiKey;
    }

    /**
     * Sends this app's package name and the message to the host's entry activity, failing with -2
     * if the host is not installed, -4 if its version is unsupported, and -99 if the launch
     * throws. Unlike openCamp, it does not check config and never calls onSuccess.
     */
    void sendMessage(CampMessage message, CampCallback campCallback) {
        CampLog.d(TAG, "sendMessage");
        if (TextUtils.isEmpty(this.appId)) {
            campCallback.onFail(-1, null);
            CampLog.d(TAG, "appId not init");
            return;
        }
        Intent intent = new Intent();
        intent.setClassName(CAMP_PACKAGE, CAMP_ENTRY_CLASS);
        intent.putExtra(EXTRA_PACKAGE, this.context.getPackageName());
        intent.putExtra(EXTRA_DATA, message);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // getPackageInfo throws when the package is absent; that exception is what produces
            // -2, and the return value is not inspected.
            this.context.getPackageManager().getPackageInfo(CAMP_PACKAGE, PackageManager.GET_ACTIVITIES);
        } catch (Exception e) {
            campCallback.onFail(-2, null);
            CampLog.e(TAG, "getPackageInfo error", e);
            return;
        }
        if (!isVersionSupport()) {
            campCallback.onFail(-4, null);
            CampLog.e(TAG, "camp version not support");
            return;
        }
        try {
            this.contextCallback.getContext().startActivity(intent);
        } catch (Exception e) {
            campCallback.onFail(-99, null);
            CampLog.e(TAG, "start camp entry activity error", e);
        }
        // Stored even when the launch threw; early returns leave the previous callback in place.
        this.callback = campCallback;
    }

    /**
     * Any lookup error, including the package not being found, gives false.
     */
    public boolean isInstall() {
        try {
            return context.getPackageManager().getPackageInfo(CAMP_PACKAGE, PackageManager.GET_ACTIVITIES) != null;
        } catch (Exception e) {
            CampLog.e(TAG, "isInstall error", e);
            return false;
        }
    }

    public boolean isVersionSupport() {
        CampLog.d(TAG, "isVersionSupport");
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(CAMP_PACKAGE, PackageManager.GET_META_DATA);
            // Bundle.getInt returns 0 when the key is missing or not an int, so a host without
            // open_sdk_version counts as unsupported.
            return appInfo != null && appInfo.metaData != null && appInfo.metaData.getInt(CAMP_META_VERSION) > 0;
        } catch (Exception e) {
            CampLog.e(TAG, "isVersionSupport error", e);
            return false;
        }
    }
}
