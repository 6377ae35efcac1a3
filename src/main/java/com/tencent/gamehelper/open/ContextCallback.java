package com.tencent.gamehelper.open;

import android.content.Context;

/**
 * Gives the context to start activities from, asked for each time one is needed.
 */
public interface ContextCallback {
    Context getContext();
}
