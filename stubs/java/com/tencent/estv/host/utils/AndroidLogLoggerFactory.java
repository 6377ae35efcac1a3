// Stand-in for the plug-in framework's logger that writes to android.util.Log.
package com.tencent.estv.host.utils;

import android.util.Log;

import com.tencent.estv.shadow.core.common.LoggerFactory;

public class AndroidLogLoggerFactory implements LoggerFactory.ILoggerFactory {
    @Override
    public void log(String name, String message) {
        Log.i(name, message);
    }
}
