package com.tencent.gamehelper.open;

/**
 * Opens a link in the game's own browser instead of the system's.
 */
public interface OpenInnerBrowserHandler {
    void onOpenBrowser(String url);
}
