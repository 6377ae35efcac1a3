// Stand-in for the plug-in framework's callback of an entry into the plug-in.
package com.tencent.estv.shadow.dynamic.host;

import android.view.View;

import java.util.Map;

public interface EnterCallback {
    void onShowLoadingView(View view);

    void onCloseLoadingView();

    void onEnterComplete();

    void onEnterError(String message);

    void onLoadComplete(Map<String, Object> params);
}
