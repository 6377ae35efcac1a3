package com.talverix.utility;

/**
 * Outcome of a PermissionUtil flow.
 */
public interface PermissionListener {
    void onSucceed();

    void onUserRefuse();

    void onUserReuseAndDontRemind();

    void onGotoSetting();
}
