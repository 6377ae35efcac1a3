/*
 * Exposes the live SDK's entry points to a game engine host: initialization, availability checks,
 * launching plugin activities, and driving a float player overlay. init records the engine type,
 * starts InitStarter once, and moves InitState to the H5 or native state, which later calls check
 * before they act. Results go back to the engine as small JSON strings with a "type" and a "data"
 * field through the ESTPluginGameCaller built in setHostCallback. setHostCallback must run before
 * init or getAnchorBusList for their results to reach the host. Shared data is read from the
 * InitData and PluginDataHolder singletons, and several launchers write PluginDataHolder.productId
 * before starting an activity.
 */
package com.tencent.estv.livesdk.pluginproc;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.tencent.box.trackLite.Track;
import com.tencent.estv.host.Shadow;
import com.tencent.estv.host.flowTaskLib.FlowTaskExecutor;
import com.tencent.estv.host.flowTaskLib.FlowTaskResult;
import com.google.gson.JsonObject;
import com.tencent.estv.livesdk.IHostCallback;
import com.tencent.estv.livesdk.pluginproc.flowtask.GetAnchorBusListTask;
import com.tencent.estv.livesdk.utils.ESTUtil;
import com.tencent.estv.livesdk.utils.GsonUtils;
import com.tencent.estv.livesdk.utils.L;
import com.tencent.estv.livesdk.utils.NetUtils;
import com.tencent.estv.shadow.common.whitelist.InitParamBean;
import com.tencent.estv.shadow.common.whitelist.PluginDataHolder;
import com.tencent.estv.shadow.dynamic.host.EnterCallback;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ESTPluginExecutor {

    private final static String TAG = "livesdk_ESTPluginExec";
    /**
     * Set only by setHostCallback; while it is null, every result sent through it (init, anchor
     * list, invokeCallback) is dropped without a log.
     */
    private ESTPluginGameCaller mGameCaller;
    /**
     * Taken from "engine_type" in the init params; engine type 3 with the Debug local switch adds
     * debug fields to the init success message.
     */
    private int mEngineType = 0;
    /**
     * The shared instance used by callers is Holder.INSTANCE; it is created when Holder is first
     * loaded.
     */
    public static class Holder{
        public static final ESTPluginExecutor INSTANCE = new ESTPluginExecutor();
    }

    /**
     * A repeat call while initialized answers success right away, and a call while INITIALIZING
     * returns with no message at all, so the host then waits for the first call's result.
     */
    public void init(final Context context, final String params) {
        L.d(TAG, String.format("method init ,Context = %s, params = %s", context, params));
        try {
            JSONObject jsonObject = new JSONObject(params);
            // A missing key gives 0; on a parse error the catch below leaves mEngineType at its
            // previous value and initialization still goes on.
            mEngineType = jsonObject.optInt("engine_type",0);
        }catch (JSONException e) {
            L.e(TAG,"parse init params error : " + e.getMessage());
        }

        if (InitState.isInitialed()) {
            L.d(TAG, "EstProc already initialized");
            initSuccessCallback();
            return;
        } else if (InitState.curState == InitState.INITIALIZING) {
            L.d(TAG, "EstProc is initializing");
            return;
        }

        // Start time for the "box_tv_initial" event; the elapsed milliseconds are reported on both
        // success and failure.
        final long startTime = System.currentTimeMillis();
        // The raw params are stored before InitStarter runs, so the init flow can read them from
        // InitData.
        InitData.getInstance().setParams(params);
        InitStarter.start(context, new FlowTaskResult<InitData>() {
            @Override
            public void onResult(InitData initData) {
                // shouldUseH5 selects the state: INITIALIZED_H5 lets only H5 pages and the
                // isInitialed checks pass, while INITIALIZED_NATIVE also passes the
                // isInitialedForNative checks.
                if (initData.shouldUseH5) {
                    InitState.curState = InitState.INITIALIZED_H5;
                } else {
                    InitState.curState = InitState.INITIALIZED_NATIVE;
                }

                ESTUtil.debugToast(context, "初始化成功 : " + InitState.curState);
                //上报初始化数据
                Track.getInstance().event("box_tv_initial",
                        Track.getInstance().buildAdditionParamsMap("0",System.currentTimeMillis() - startTime + "",""));
                initSuccessCallback();
            }

            @Override
            public void onError(String msg) {
                // Failure resets the state to UNINITIALIZED, so a later init call starts the flow
                // again instead of being ignored.
                InitState.curState = InitState.UNINITIALIZED;
                ESTUtil.debugToast(context, "初始化失败 : " + msg);
                //上报初始化数据
                Track.getInstance().event("box_tv_initial",
                        Track.getInstance().buildAdditionParamsMap("-1",System.currentTimeMillis() - startTime + "",msg));
                initFailCallback();
            }
        });
    }

    /**
     * Sends {"type":"3","data":"1"} to the engine. Only when the Debug local switch is on and
     * mEngineType is 3 does it add the product list, the init params as a JSON string, and the
     * auth token.
     */
    private void initSuccessCallback(){
        JsonObject result = new JsonObject();
        result.addProperty("type", "3");
        result.addProperty("data", "1");
        if (InitData.getInstance().localSwitch.Debug && mEngineType ==3){
            result.add("productList",ESTUtil.getAvailableProductList());
            result.addProperty("initParamBean", GsonUtils.toJson(InitData.getInstance().initParamBean));
            result.addProperty("authToken", InitData.getInstance().authInfo.auth_token);
        }
        if (mGameCaller != null) {
            mGameCaller.callGameEngine(result.toString(), null);
        }
    }
    /**
     * Failure counterpart of initSuccessCallback with the same "type" 3 and "data" "0"; it has no
     * debug extras.
     */
    private void initFailCallback(){
        JsonObject result = new JsonObject();
        result.addProperty("type", "3");
        result.addProperty("data", "0");
        if (mGameCaller != null) {
            mGameCaller.callGameEngine(result.toString(), null);
        }
    }

    /**
     * Each call builds a new caller that replaces the previous one, and it is also stored in
     * PluginDataHolder so code in the plugin can reach the same engine bridge.
     */
    public void setHostCallback(IHostCallback callback) {
        L.d(TAG, "setHostCallback");
        mGameCaller = new ESTPluginGameCaller(new ESTGameCallback(callback));
        PluginDataHolder.getInstance().setGameCaller(mGameCaller);
    }

    /**
     * Returns a JSON string whose "type" is "1" for the native page, "2" for an H5 page whose url
     * is in "data", or "3" for unavailable. The checks run in order: init state, then the
     * product's native and H5 switches, then anti-addiction. When both switches are open the
     * native branch wins. Example: native switch off and H5 switch on gives type "2" with the
     * built url.
     */
    public String available(Context context, String productId) {
        JsonObject result = new JsonObject();
        if (!InitState.isInitialed()) {
            L.d(TAG, "method available, InitState：" + InitState.curState);
            result.addProperty("type", "3");
            return result.toString();
        }

        boolean isNativeSwitchOpen = ESTUtil.getSwitch(InitData.getInstance().tabConfigBean, productId);
        boolean isH5SwitchOpen = ESTUtil.checkIfOpenedByH5(productId);
        L.d(TAG, "available switch check , nativeSwitch = " + isNativeSwitchOpen + ", h5Switch = " + isH5SwitchOpen);
        if (!isNativeSwitchOpen && !isH5SwitchOpen) {
            L.d(TAG, "method available, product close：" + productId);
            result.addProperty("type", "3");
            return result.toString();
        }
        //防沉迷校验
        if (ESTUtil.getSwitch(InitData.getInstance().authInfo, "anti_addiction_switch") && TextUtils.isEmpty(InitData.getInstance().initParamBean.adultType)) {
            result.addProperty("type", "3");
            return result.toString();
        }
        if (isH5SwitchOpen && !isNativeSwitchOpen) {
            result.addProperty("type", "2");
            // If building the url throws, the result keeps type "2" but has no "data" field.
            try {
                String h5Url = ESTUtil.getBoxH5Url(productId);
                result.addProperty("data", getResultH5Url(h5Url, productId));
            } catch (Exception e) {
                L.e(TAG, "h5 check error : " + e.getMessage());
            }
        } else {
            // Reached when the native switch is open. Under INITIALIZED_H5 this still answers "3",
            // because only the native state can open the native page.
            if (InitState.isInitialedForNative()) {
                result.addProperty("type", "1");
            } else {
                L.d(TAG, "method available failed, InitState= " + InitState.curState);
                result.addProperty("type", "3");
            }
        }
        return result.toString();
    }

    /**
     * Every parameter is joined with "&", so the url from getBoxH5Url is expected to already hold
     * a query. Empty fields are skipped, platid is always "1", and only nickname and model go
     * through Uri.encode. Example: base "x?a=1", appId "7", productId "p" and all other fields
     * empty gives "x?a=1&appId=7&productId=p&platid=1".
     */
    private String getResultH5Url(String url, String productId) {
        if (!TextUtils.isEmpty(InitData.getInstance().initParamBean.appId)) {
            url += "&appId=" + InitData.getInstance().initParamBean.appId;
        }
        if (!TextUtils.isEmpty(productId)) {
            url += "&productId=" + productId;
        }
        if (!TextUtils.isEmpty(InitData.getInstance().initParamBean.gameVersion)) {
            url += "&gameVersion=" + InitData.getInstance().initParamBean.gameVersion;
        }
        if (!TextUtils.isEmpty(InitData.getInstance().initParamBean.sdkAppId)) {
            url += "&sdkAppId=" + InitData.getInstance().initParamBean.sdkAppId;
        }

        url += "&platid=" + "1";

        if (!TextUtils.isEmpty(InitData.getInstance().initParamBean.openId)) {
            url += "&openid=" + InitData.getInstance().initParamBean.openId;
        }

        if (!TextUtils.isEmpty(InitData.getInstance().initParamBean.areaId)) {
            url += "&areaid=" + InitData.getInstance().initParamBean.areaId;
        }

        if (!TextUtils.isEmpty(InitData.getInstance().initParamBean.partition)) {
            url += "&partition=" + InitData.getInstance().initParamBean.partition;
        }

        if (!TextUtils.isEmpty(InitData.getInstance().initParamBean.gameUid)) {
            url += "&roleid=" + InitData.getInstance().initParamBean.gameUid;
        }

        if (!TextUtils.isEmpty(InitData.getInstance().initParamBean.nickName)) {
            url += "&nickname=" + Uri.encode(InitData.getInstance().initParamBean.nickName);
        }

        if (!TextUtils.isEmpty(InitData.getInstance().initParamBean.accountType)) {
            url += "&accountType=" + InitData.getInstance().initParamBean.accountType;
        }
        if (!TextUtils.isEmpty(InitData.getInstance().initParamBean.model)) {
            url += "&model=" + Uri.encode(InitData.getInstance().initParamBean.model);
        }

        L.d(TAG, "result url = " + url);
        return url;
    }

    /**
     * Boolean form of available's gates with no product check: true once init finished in either
     * mode, unless anti-addiction blocks it.
     */
    public boolean available2(Context context) {
        if (!InitState.isInitialed()) {
            L.d(TAG, "method available, InitState：" + InitState.curState);
            return false;
        }
        //防沉迷校验
        if (ESTUtil.getSwitch(InitData.getInstance().authInfo, "anti_addiction_switch") && TextUtils.isEmpty(InitData.getInstance().initParamBean.adultType)) {
            L.d(TAG, "method available, adult invalid");
            return false;
        }
        return true;
    }

    /**
     * True only when the config value is exactly "1". null, "", "0" or "true" all give false.
     */
    public boolean getSwitch(String key) {
        String result = ESTUtil.getCfg(InitData.getInstance().authInfo, key);
        L.d(TAG, "method getSwitch, key = " + key + ", result = " + result);
        if (result != null && !result.isEmpty()) {
            return result.equals("1");
        }
        return false;
    }

    /**
     * 关闭悬浮播放窗
     */
    public boolean closeFloatPlayer(Context context, String data) {
        // Needs only isInitialed, so this also passes under INITIALIZED_H5. The hide, notify and
        // show calls below require the native state.
        if (!InitState.isInitialed()) {
            L.d(TAG, "method closeFloatPlayer, InitState：" + InitState.curState);
            return false;
        }
        try {
            // Calls closeOverlay on OverlayUtil in the plugin by name and passes data through
            // unchanged. The callback only logs, so the true returned below means the call did not
            // throw, not that the overlay closed.
            Shadow.callMethod(context, "com.tencent.estv.floatwindow.service.OverlayUtil",
                    "closeOverlay", data, new EnterCallback() {
                        @Override
                        public void onShowLoadingView(View view) {
                            L.d(TAG, "method closeFloatPlayer onShowLoadingView ");
                        }

                        @Override
                        public void onCloseLoadingView() {
                            L.d(TAG, "method closeFloatPlayer onCloseLoadingView ");
                        }

                        @Override
                        public void onEnterComplete() {
                            L.d(TAG, "method closeFloatPlayer onEnterComplete ");
                        }

                        @Override
                        public void onEnterError(String s) {
                            L.d(TAG, "method closeFloatPlayer onEnterError :  " + s);
                        }

                        @Override
                        public void onLoadComplete(Map<String, Object> map) {

                        }
                    });
        } catch (Exception e) {
            L.e(TAG, "method closeFloatPlayer err, message= " + e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * 获取带货主播信息
     */
    public void getAnchorBusList(Context context, String data) {
        // When not initialized it returns without sending any "type" 5 message, so the engine gets
        // no reply in that case.
        if (!InitState.isInitialed()) {
            L.d(TAG, "method getAnchorBusList, InitState：" + InitState.curState);
            return;
        }
        try {
            final Context c = context;
            // Runs GetAnchorBusListTask on the shared InitData. On success the task's result is
            // read from data.anchorBusList.
            FlowTaskExecutor.create(InitData.getInstance())
                    .addFlow(new GetAnchorBusListTask(context))
                    .execute(new FlowTaskResult<InitData>() {
                        @Override
                        public void onResult(InitData data) {
                            L.d(TAG, "请求带货主播信息成功 : " + data.anchorBusList);
                            ESTUtil.debugToast(c, "请求带货主播信息成功");
                            JsonObject result = new JsonObject();
                            result.addProperty("type", "5"); //getAnchorBusList
                            // A null list and a failed request both send "data" as "", so the
                            // engine cannot tell them apart from the data alone.
                            if (data.anchorBusList != null) {
                                result.addProperty("data", data.anchorBusList.toString());
                            } else {
                                result.addProperty("data", "");
                            }
                            if (mGameCaller != null) {
                                mGameCaller.callGameEngine(result.toString(), null);
                            }
                        }

                        @Override
                        public void onError(String msg) {
                            ESTUtil.debugToast(c, "请求带货主播信息失败");
                            JsonObject result = new JsonObject();
                            result.addProperty("type", "5"); //getAnchorBusList
                            result.addProperty("data", "");
                            if (mGameCaller != null) {
                                mGameCaller.callGameEngine(result.toString(), null);
                            }
                        }
                    });
        } catch (Exception e) {
            L.e(TAG, "method getAnchorBusList err, message = " + e.getMessage());
        }
    }

    /**
     * Opens the home activity on a given anchor. data is JSON with productId, anchorId, platId and
     * anchorSource. The checks match available: native state first, then anti-addiction.
     */
    public void openAnchorRoom(Context context, String data) {
        L.d(TAG, String.format("method openAnchorRoom ,params = %s", data));
        if (!InitState.isInitialedForNative()) {
            L.d(TAG, "method openAnchorRoom, Initialed State = " + InitState.curState);
            return;
        }
        if (ESTUtil.getSwitch(InitData.getInstance().authInfo, "anti_addiction_switch") && TextUtils.isEmpty(InitData.getInstance().initParamBean.adultType)) {
            L.d(TAG, "method openAnchorRoom, adult invalid");
            return;
        }

        try {
            // Bad JSON throws here and is caught below, so nothing is launched. Missing keys
            // become "" through optString, or 0 through optInt.
            JSONObject jsonObject = new JSONObject(data);
            L.d(TAG, "openAnchorRoom, data = " + jsonObject);
            L.d(TAG, "openAnchorRoom, productId = " + jsonObject.optString("productId"));
            L.d(TAG, "openAnchorRoom, anchorId = " + jsonObject.optString("anchorId"));
            L.d(TAG, "openAnchorRoom, plat_id = " + jsonObject.optString("platId"));
            L.d(TAG, "openAnchorRoom, anchor_source = " + jsonObject.optInt("anchorSource"));

            // productId is set in PluginDataHolder before launch, so the activity can read the
            // product there. KEY_SOURCE is fixed at 10 for this path.
            PluginDataHolder.getInstance().productId = jsonObject.optString("productId");
            Bundle extras = new Bundle();
            extras.putInt("KEY_SOURCE", 10);
            extras.putString("KEY_ANCHOR_ID", jsonObject.optString("anchorId"));
            extras.putString("KEY_ANCHOR_PLATID", jsonObject.optString("platId"));
            extras.putInt("KEY_ANCHOR_SOURCE", jsonObject.optInt("anchorSource"));
            // The activity is loaded from the plugin zip that init recorded in InitData.
            Shadow.startActivity(context, InitData.getInstance().pluginZipFile, "com.tencent.estv.home.ESTVHomeActivity", extras);
        } catch (Exception e) {
            L.e(TAG, "openAnchorRoom error : " + e.getMessage());
        }
    }

    /**
     * 隐藏悬浮播放窗
     */
    public boolean hideFloatPlayer(Context context, String data) {
        // Same pattern as closeFloatPlayer, but it calls hideOverlay and requires the native
        // state.
        if (!InitState.isInitialedForNative()) {
            L.d(TAG, "method hideFloatPlayer, InitState：" + InitState.curState);
            return false;
        }
        try {
            Shadow.callMethod(context, "com.tencent.estv.floatwindow.service.OverlayUtil",
                    "hideOverlay", data, new EnterCallback() {
                        @Override
                        public void onShowLoadingView(View view) {
                            L.d(TAG, "method hideFloatPlayer onShowLoadingView ");
                        }

                        @Override
                        public void onCloseLoadingView() {
                            L.d(TAG, "method hideFloatPlayer onCloseLoadingView ");
                        }

                        @Override
                        public void onEnterComplete() {
                            L.d(TAG, "method hideFloatPlayer onEnterComplete ");
                        }

                        @Override
                        public void onEnterError(String s) {
                            L.d(TAG, "method hideFloatPlayer onEnterError :  " + s);
                        }

                        @Override
                        public void onLoadComplete(Map<String, Object> map) {

                        }
                    });
        } catch (Exception e) {
            L.e(TAG, "method hideFloatPlayer err, message= " + e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * 通知悬浮播放窗
     */
    public boolean notifyFloatPlayer(Context context, String data) {
        // Forwards data to OverlayUtil.notifyOverlay. It returns false only when not in the native
        // state or when the call throws.
        if (!InitState.isInitialedForNative()) {
            L.d(TAG, "method notifyFloatPlayer, InitState：" + InitState.curState);
            return false;
        }
        try {
            Shadow.callMethod(context, "com.tencent.estv.floatwindow.service.OverlayUtil",
                    "notifyOverlay", data, new EnterCallback() {
                        @Override
                        public void onShowLoadingView(View view) {
                            L.d(TAG, "method notifyFloatPlayer onShowLoadingView ");
                        }

                        @Override
                        public void onCloseLoadingView() {
                            L.d(TAG, "method notifyFloatPlayer onCloseLoadingView ");
                        }

                        @Override
                        public void onEnterComplete() {
                            L.d(TAG, "method notifyFloatPlayer onEnterComplete ");
                        }

                        @Override
                        public void onEnterError(String s) {
                            L.d(TAG, "method notifyFloatPlayer onEnterError :  " + s);
                        }

                        @Override
                        public void onLoadComplete(Map<String, Object> map) {

                        }
                    });
        } catch (Exception e) {
            L.e(TAG, "method notifyFloatPlayer err, message= " + e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * 显示悬浮播放窗
     */
    public boolean showFloatPlayer(Context context, String data) {
        // Forwards data to OverlayUtil.showOverlay. As in the other overlay calls, the callback
        // methods only log.
        if (!InitState.isInitialedForNative()) {
            L.d(TAG, "method showFloatPlayer, InitState：" + InitState.curState);
            return false;
        }
        try {
            Shadow.callMethod(context, "com.tencent.estv.floatwindow.service.OverlayUtil",
                    "showOverlay", data, new EnterCallback() {
                        @Override
                        public void onShowLoadingView(View view) {
                            L.d(TAG, "method showFloatPlayer onShowLoadingView ");
                        }

                        @Override
                        public void onCloseLoadingView() {
                            L.d(TAG, "method showFloatPlayer onCloseLoadingView ");
                        }

                        @Override
                        public void onEnterComplete() {
                            L.d(TAG, "method showFloatPlayer onEnterComplete ");
                        }

                        @Override
                        public void onEnterError(String s) {
                            L.d(TAG, "method showFloatPlayer onEnterError :  " + s);
                        }

                        @Override
                        public void onLoadComplete(Map<String, Object> map) {

                        }
                    });
        } catch (Exception e) {
            L.e(TAG, "method showFloatPlayer err, message= " + e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Opens the home activity for productId with extraNum as KEY_SOURCE. Only the native init
     * state is checked before launching.
     */
    public void firePlugin(Context context, String productId, int extraNum) {
        L.d(TAG, String.format("method firePlugin ,Context = %s, startType = %s, source = %d", context, productId, extraNum));
        if (!InitState.isInitialedForNative()) {
            L.d(TAG, "method firePlugin failed, InitState = " + InitState.curState);
            return;
        }
        try {
            PluginDataHolder.getInstance().productId = productId;
            Bundle extras = new Bundle();
            extras.putInt("KEY_SOURCE", extraNum);
            Shadow.startActivity(context, InitData.getInstance().pluginZipFile, "com.tencent.estv.home.ESTVHomeActivity", extras);
        } catch (Exception e) {
            L.e(TAG, "method firePlugin err, message = " + e.getMessage());
        }
    }

    /**
     * Opens LivePopActivity only when all of these pass in order: native state, the
     * popup_win_switch auth switch, a non-null popupWinCfg, and a network connection. Every
     * failure returns false.
     */
    public boolean openPopWindow(Context context) {
        L.d(TAG, "method openPopWindow");
        if (!InitState.isInitialedForNative()) {
            L.d(TAG, "method openPopWindow failed, InitState = " + InitState.curState);
            return false;
        }
        //是否开启这个能力
        boolean available = ESTUtil.getSwitch(InitData.getInstance().authInfo, "popup_win_switch");
        if (!available) {
            L.d(TAG, "method available, popup_win_switch is close");
            return false;
        }
        if (InitData.getInstance().popupWinCfg == null) {
            L.d(TAG, "available = false, 弹窗信息为空");
            return false;
        }
        if (!NetUtils.isNetworkConnected(context)) {
            L.d(TAG, "method available, no network");
            return false;
        }
        try {
            Shadow.startActivity(context, InitData.getInstance().pluginZipFile, "com.tencent.estv.LivePopActivity", null);
        } catch (Exception e) {
            L.e(TAG, "method openPopWindow err, message = " + e.getMessage());
            return false;
        }
        // available is necessarily true here, since every false case returned earlier.
        return available;
    }

    /**
     * H5 popup variant. It needs the popup_h5_win_switch switch, a slugPopupBean with a non-empty
     * popup_cfg_list, and a network connection before it starts SlugPopupActivity.
     */
    public boolean openPopupWindowSlap(Context context) {
        L.d(TAG, "method openPopupWindowSlap");
        if (!InitState.isInitialedForNative()) {
            L.d(TAG, "method openPopWindow failed, InitState = " + InitState.curState);
            return false;
        }
        //是否开启这个能力
        boolean available = ESTUtil.getSwitch(InitData.getInstance().authInfo, "popup_h5_win_switch");
        if (!available) {
            L.d(TAG, "method available, popup_h5_win_switch is close");
            return false;
        }

        if (InitData.getInstance().slugPopupBean == null) {
            L.d(TAG, "method available, popup window slap config is null");
            return false;
        }
        // popup_cfg_list is read without a null check, so a bean whose list is null throws here
        // instead of returning false.
        if(InitData.getInstance().slugPopupBean.popup_cfg_list.isEmpty()){
            L.d(TAG, "method available, no popup data match the requirement");
            return false;
        }
        // available is reused for the network result, so the final return is true only after this
        // check and the launch succeed.
        available = NetUtils.isNetworkConnected(context);
        if (!available) {
            L.d(TAG, "method available, no network");
            return false;
        }

        try {
            Shadow.startActivity(context, InitData.getInstance().pluginZipFile, "com.tencent.estv.popup.SlugPopupActivity", null);
        } catch (Exception e) {
            L.e(TAG, "method openPopupWindowSlap err, message = " + e.getMessage());
            return false;
        }
        return available;
    }

    /**
     * Replaces PluginDataHolder.initParam with params parsed by Gson.
     * InitData.getInstance().initParamBean, which available and getResultH5Url read, is not
     * changed here. It returns false only when parsing throws.
     */
    public boolean updateStartParams(String params) {
        L.d(TAG, String.format("method updateStartParams : %s", params));
        try {
            PluginDataHolder.getInstance().initParam = GsonUtils.fromJson(params,InitParamBean.class);
        }catch (Exception e) {
            L.d(TAG, "updateStartParams error:" + e.getMessage());
            return false;
        }
        return true;
    }

    public boolean quitLive(String params) {
        L.d(TAG, String.format("method quitLive ,params = %s", params));
        // killProcess on the current pid ends this process, so the caller is not expected to
        // receive the return value.
        android.os.Process.killProcess(android.os.Process.myPid());
        return true;
    }

    /**
     * Hands an engine reply for callbackId back to the plugin side. Without a host callback it is
     * dropped.
     */
    public void invokeCallback(String method, int callbackId, String data) {
        if (mGameCaller != null) {
            mGameCaller.callbackPlugin(method, callbackId, data);
        }
    }

    /**
     * Opens url in ESTVHomeTransparentActivity through KEY_OPEN_URL. It uses the same native-state
     * and anti-addiction gates as openAnchorRoom.
     */
    public boolean openCommunity(Context context, String url) {
        L.d(TAG, String.format("method openCommunity ,url = %s", url));
        if (!InitState.isInitialedForNative()) {
            L.d(TAG, "method openCommunity, InitState：" + InitState.curState);
            return false;
        }
        if (ESTUtil.getSwitch(InitData.getInstance().authInfo, "anti_addiction_switch") && TextUtils.isEmpty(InitData.getInstance().initParamBean.adultType)) {
            L.d(TAG, "method openCommunity, adult invalid");
            return false;
        }

        try {
            // productId is cleared to "" so the activity does not keep a product from an earlier
            // launch.
            PluginDataHolder.getInstance().productId = "";
            Bundle extras = new Bundle();
            extras.putString("KEY_OPEN_URL", url);
            Shadow.startActivity(context, InitData.getInstance().pluginZipFile, "com.tencent.estv.home.ESTVHomeTransparentActivity", extras);
        } catch (Exception e) {
            L.e(TAG, "method openCommunity err, message = " + e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Reports whether the user in data's "init" object differs from bean. A null bean always
     * counts as a change. Unparsable data counts as no change.
     */
    public static boolean isChangeUser(String data, InitParamBean bean) {
        if(bean == null){
            return true;
        }
        InitParamBean newBean = null;
        try {
            JSONObject jsonObject = new JSONObject(data);
            newBean = GsonUtils.fromJson(jsonObject.optString("init"), InitParamBean.class);
        } catch (JSONException e) {
            L.e(TAG,"convert init param error : " + e.getMessage());
        }

        if (newBean == null) {
            return false;
        }

        // TextUtils.equals treats two nulls as equal. Fields are compared in order openId,
        // gameUid, areaId, partition, and the first difference returns true. Example: openId "a"
        // on both sides with gameUid "1" against "2" gives true at the gameUid check.
        if (!TextUtils.equals(newBean.openId, bean.openId)) {
            L.d(TAG,String.format("User changed , openId from %s to %s",bean.openId,newBean.openId));
            return true;
        }
        if (!TextUtils.equals(newBean.gameUid, bean.gameUid)) {
            L.d(TAG,String.format("User changed , gameUid from %s to %s",bean.gameUid,newBean.gameUid));
            return true;
        }

        if (!TextUtils.equals(newBean.areaId, bean.areaId)) {
            L.d(TAG,String.format("User changed , areaId from %s to %s",bean.areaId,newBean.areaId));
            return true;
        }

        if (!TextUtils.equals(newBean.partition, bean.partition)) {
            L.d(TAG,String.format("User changed , partition from %s to %s",bean.partition,newBean.partition));
            return true;
        }
        return false;
    }
}
