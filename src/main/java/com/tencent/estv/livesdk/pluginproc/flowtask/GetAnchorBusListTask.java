/*
 * A flow step that sends a request with empty parameters to /anchor_bus_list through an inline
 * BaseRequest. The answer is decoded as a BaseResp wrapping a JsonObject, and that object is
 * stored on the shared InitData before the dispatcher moves on. A failed request stops the flow
 * with an error.
 */
package com.tencent.estv.livesdk.pluginproc.flowtask;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.tencent.estv.host.flowTaskLib.FlowTask;
import com.tencent.estv.host.flowTaskLib.FlowTaskDispatcher;
import com.tencent.estv.livesdk.httprequest.BaseRequest;
import com.tencent.estv.livesdk.httprequest.BaseResult;
import com.tencent.estv.livesdk.httprequest.bean.BaseResp;
import com.tencent.estv.livesdk.pluginproc.InitData;
import com.tencent.estv.livesdk.utils.L;

/**
 * Asks for the anchors with goods on sale and keeps them in data.anchorBusList.
 */
public class GetAnchorBusListTask extends FlowTask<InitData> {
    private static final String TAG = "livesdk_AnchorBusTask";
    private final Context context;

    public GetAnchorBusListTask(Context context) {
        this.context = context;
    }

    @Override
    public void process(final InitData data, final FlowTaskDispatcher<InitData> dispatcher) {
        // The anonymous subclass supplies only the path and the empty params; sending and decoding
        // are left to BaseRequest.doRequest.
        new BaseRequest<JsonObject>() {
            @Override
            protected String getPath() {
                return "/anchor_bus_list";
            }

            @Override
            protected String getParams() {
                return "";
            }
        }.doRequest(new TypeToken<BaseResp<JsonObject>>() {
        }.getType(), new BaseResult<JsonObject>() {
            @Override
            public void onResult(JsonObject list) {
                // The list is stored before next() so that the following tasks find it on data.
                data.anchorBusList = list;
                dispatcher.next();
            }

            @Override
            public void onError(int code, String message) {
                L.e(TAG, "anchor list request failed: " + code + " " + message);
                // The code and message only go to the log; the flow result gets a fixed text.
                dispatcher.error("anchor list request error");
            }
        });
    }
}
