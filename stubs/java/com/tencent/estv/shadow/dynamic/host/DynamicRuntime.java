// Stand-in for the plug-in framework's runtime: there is no plug-in runtime to restore here, so a
// recovery is logged and reports that nothing was restored.
package com.tencent.estv.shadow.dynamic.host;

import android.content.Context;
import android.util.Log;

public class DynamicRuntime {
    public static boolean recoveryRuntime(Context context) {
        Log.i("DynamicRuntime", "no plug-in runtime to recover in " + context.getPackageName());
        return false;
    }
}
