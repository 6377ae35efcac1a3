/*
 * Fetches the tab configuration asynchronously and decides from it how the flow continues. On
 * success the bean is stored in initData. If any tab has product_switch 0 and h5_switch 1, the
 * flow is interrupted with shouldUseH5 set; otherwise shouldSpBroadcasting is derived and next()
 * is called. A request failure sends an event carrying the error code and calls error().
 */
package com.tencent.estv.livesdk.pluginproc.flowtask;

import com.tencent.box.trackLite.Track;
import com.tencent.estv.host.flowTaskLib.FlowTask;
import com.tencent.estv.host.flowTaskLib.FlowTaskDispatcher;
import com.google.gson.reflect.TypeToken;
import com.tencent.estv.livesdk.httprequest.BaseResult;
import com.tencent.estv.livesdk.httprequest.TaskRequest;
import com.tencent.estv.livesdk.httprequest.bean.BaseResp;
import com.tencent.estv.livesdk.pluginproc.InitData;
import com.tencent.estv.livesdk.utils.L;
import com.tencent.estv.shadow.common.whitelist.TabConfigBean;

import java.lang.reflect.Type;

public class TabRequestTask extends FlowTask<InitData> {

    private static final String TAG = "livesdk_TabRequestTask";

    @Override
    public void process(final InitData initData, final FlowTaskDispatcher<InitData> flowTaskDispatcher) {
        // 请求Tab数据
        long startTime = System.currentTimeMillis();
        TaskRequest<TabConfigBean> tabConfig = new TaskRequest<>();
        // The anonymous TypeToken subclass keeps the generic BaseResp<TabConfigBean> type for
        // Gson, which a plain class literal would lose to erasure.
        Type type = new TypeToken<BaseResp<TabConfigBean>>() {
        }.getType();
        tabConfig.doRequest(type, new BaseResult<TabConfigBean>() {
            @Override
            public void onResult(TabConfigBean data) {
                L.d(TAG, "task接口请求成功:" + data);
                Track.getInstance().event("box_tv_gettablist", Track.getInstance().buildAdditionParamsMap("0", "" + (System.currentTimeMillis() - startTime), ""));
                initData.tabConfigBean = data;
                // 判断项目配置或者外投
                boolean useWeb = checkIfUseH5(data);
                if (useWeb) {
                    initData.shouldUseH5 = true;
                    flowTaskDispatcher.interrupt(initData);
                } else {
                    initData.shouldSpBroadcasting = checkShouldSupBroadcasting(data);
                    // 分发
                    flowTaskDispatcher.next();
                }

            }

            @Override
            public void onError(int code, String msg) {
                L.e(TAG, "tab请求失败:" + code);
                // Unlike the other events, the result code here is the request's error code, and
                // openId and the start timestamp are added. openId is read from the InitData
                // singleton rather than from the initData parameter.
                Track.getInstance().event("box_tv_gettablist", Track.getInstance().buildAdditionParamsMap("" + code, "" + (System.currentTimeMillis() - startTime), msg, InitData.getInstance().initParamBean.openId, "" + startTime));
                flowTaskDispatcher.error("tab request error");
            }
        });
    }

    /**
     * Returns true if any tab has product_type 2. A null or empty list gives false.
     */
    private boolean checkShouldSupBroadcasting(TabConfigBean data) {
        if (data.product_tab_list == null || data.product_tab_list.size() == 0) {
            return false;
        }
        for (TabConfigBean.EntryTab entryTab : data.product_tab_list) {
            if (entryTab.product_type == 2) {
                return true;
            }
        }
        return false;
    }

    /**
     * Both switches must match on the same tab, so a tab with product_switch 1 and h5_switch 1
     * does not trigger H5. A null or empty list gives false, so the flow goes on with next().
     */
    private boolean checkIfUseH5(TabConfigBean data) {
        if (data.product_tab_list == null || data.product_tab_list.size() == 0) {
            return false;
        }
        for (TabConfigBean.EntryTab entryTab : data.product_tab_list) {
            if (entryTab.product_switch == 0 && entryTab.h5_switch == 1) {
                return true;
            }
        }
        return false;
    }
}
