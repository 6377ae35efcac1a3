/*
 * Starts a crash reporter for the host app by reflection, using ids from the app configuration
 * JSON that ParseSkinConfigTask stores in InitData.appConfig. process matches the package name
 * against the game and tiyan bundle ids to choose an id. initSDK takes the CrashSight path when
 * crashSightUrl is set and the Bugly path otherwise, and getCrashReport resolves whichever
 * CrashReport class loads. Failures are logged and tracked but do not stop the flow, because
 * process calls next() after its try block.
 */
package com.tencent.estv.livesdk.pluginproc.flowtask;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.box.trackLite.Track;
import com.tencent.estv.host.flowTaskLib.FlowTask;
import com.tencent.estv.host.flowTaskLib.FlowTaskDispatcher;
import com.tencent.estv.livesdk.pluginproc.InitData;
import com.tencent.estv.livesdk.utils.L;
import com.tencent.estv.livesdk.utils.StringUtils;

import org.json.JSONObject;

import java.lang.reflect.Method;

public class InitBuglyTask extends FlowTask<InitData> {

    private static final String TAG = "livesdk_InitBugly";
    private Context mContext;
    /**
     * Set when process starts and read by both invoke helpers, so their failure events share one
     * elapsed-time base.
     */
    private long mStartTime;

    public InitBuglyTask(Context context){
        mContext = context;
    }
    @Override
    public void process(InitData data, FlowTaskDispatcher<InitData> flowTaskDispatcher) {
        mStartTime = System.currentTimeMillis();
        try {
            JSONObject jsonObject = new JSONObject(data.appConfig);
            String gameBundle = jsonObject.optString("game_bundle_id");
            String tiyanBundle = jsonObject.optString("tiyan_bundle_id");

            String packageName = mContext.getPackageName();
            // Stays null when the package matches neither bundle id, which skips initialization.
            // optString yields "" for missing keys, so an absent bundle id never matches a real
            // package name. If both bundle ids equal the package, the game id wins because it is
            // checked first.
            String buglyId = null;
            if (TextUtils.equals(packageName, gameBundle)) {
                //游戏环境
                buglyId = jsonObject.optString("game_bugly_id");
            } else if (TextUtils.equals(packageName, tiyanBundle)) {
                //体验环境
                buglyId = jsonObject.optString("tiyan_bugly_id");
            }
            String crashSightUrl = jsonObject.optString("crashSightUrl");
            if (StringUtils.isNotEmpty(buglyId)) {
                initSDK(buglyId, crashSightUrl, TextUtils.equals(data.initParamBean.isDebug, "1"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Sent with code "0" even after a helper failed. That helper has already sent its own "-1"
        // event with the error text, so a failed init yields both events.
        Track.getInstance().event("box_tv_init_bugly", Track.getInstance().buildAdditionParamsMap("0", "" + (System.currentTimeMillis() - mStartTime), ""));

        flowTaskDispatcher.next();
    }

    private void initSDK(String bugId, String crashSightUrl, boolean isDebug) {
        L.d(TAG, "initSDK: buglyId = " + bugId + ",crashSightUrl = " + crashSightUrl);
        //初始化CrashSightSDK
        if (StringUtils.isNotEmpty(crashSightUrl)) {
            invokeCrashSightSDK(bugId, crashSightUrl, isDebug);
        } else {
            //如果没有CrashSightUrl，则初始化Bugly
            invokeBuglySDK(bugId, isDebug);
        }
    }


    private void invokeBuglySDK(String bugId, boolean isDebug) {
        try {
            Class<?> crashReportCls = getCrashReport(false);
            if (crashReportCls != null) {
                L.d(TAG, "CrashReport is :" + crashReportCls);
                // getDeclaredMethod sees only methods declared on this exact class, and invoking
                // with a null receiver needs a static method. Either mismatch throws into the
                // catch.
                Method buglyMethod = crashReportCls.getDeclaredMethod("initCrashReport", Context.class, String.class, boolean.class);
                buglyMethod.invoke(null, mContext, bugId, isDebug);
                L.d(TAG, "invokeBuglySDK初始化成功");
            }
        } catch (Exception e) {
            Track.getInstance().event("box_tv_init_bugly", Track.getInstance().buildAdditionParamsMap("-1", "" + (System.currentTimeMillis() - mStartTime), "bugly: " + e.getMessage()));
            L.d(TAG, "invokeBuglySDK初始化失败:" + e.getMessage());
        }
    }

    /**
     * 初始化CrashSightSDK
     */
    private void invokeCrashSightSDK(String bugId, String crashSightUrl, boolean isDebug) {
        try {
            Class<?> crashReportCls = getCrashReport(true);
            if (crashReportCls != null) {
                L.d(TAG, "CrashReport is :" + crashReportCls);
                // If getCrashReport fell back to a Bugly class, that class must also declare a
                // static setServerUrl(String), or the catch reports a crashSight failure.
                Method setUrlMethod = crashReportCls.getDeclaredMethod("setServerUrl", String.class);
                setUrlMethod.invoke(null, crashSightUrl);
                Method initMethod = crashReportCls.getDeclaredMethod("initCrashReport", Context.class, String.class, boolean.class);
                initMethod.invoke(null, mContext, bugId, isDebug);
                L.d(TAG, "invokeCrashSightSDK初始化成功");
            }
        } catch (Exception e) {
            Track.getInstance().event("box_tv_init_bugly", Track.getInstance().buildAdditionParamsMap("-1", "" + (System.currentTimeMillis() - mStartTime), "crashSight: " + e.getMessage()));
            L.d(TAG, "invokeCrashSightSDK初始化失败:" + e.getMessage());
        }


    }


    /**
     * Tries the CrashSight class only when isCrashSight is set, then the Bugly class, then the
     * msdk Bugly class, and returns the first that loads, or null. With isCrashSight true and only
     * the Bugly class present, the Bugly class is returned.
     */
    private Class<?> getCrashReport(boolean isCrashSight) {
        Class<?> cls = null;
        if (isCrashSight) {
            cls = classForName("com.uqm.crashsight.crashreport.CrashReport");
        }
        if (cls == null) {
            cls = classForName("com.tencent.bugly.crashreport.CrashReport");
        }
        if (cls == null) {//优先crashSight
            cls = classForName("com.tencent.bugly.msdk.crashreport.CrashReport");
        }
        return cls;
    }

    /**
     * Absent classes give null rather than an exception, which lets getCrashReport fall through to
     * its next candidate.
     */
    private Class<?> classForName(String name) {
        Class<?> aClass = null;
        try {
            aClass = Class.forName(name);
        } catch (ClassNotFoundException e) {
            L.d(TAG, name + " not found");
        }
        return aClass;
    }

}
