package com.tencent.estv.livesdk.httprequest;

/**
 * Asks for the products' live tabs.
 */
public class TaskRequest<T> extends BaseRequest<T> {
    @Override
    protected String getPath() {
        return "/tab_list";
    }

    @Override
    protected String getParams() {
        return "";
    }
}
