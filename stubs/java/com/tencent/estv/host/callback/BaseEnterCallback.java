// Stand-in for the plug-in framework's base entry callback, with no loading view of its own.
package com.tencent.estv.host.callback;

import android.view.View;

import com.tencent.estv.shadow.dynamic.host.EnterCallback;

public abstract class BaseEnterCallback implements EnterCallback {
    @Override
    public void onShowLoadingView(View view) {
    }

    @Override
    public void onCloseLoadingView() {
    }
}
