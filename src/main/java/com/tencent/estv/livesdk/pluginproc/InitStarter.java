package com.tencent.estv.livesdk.pluginproc;

import android.content.Context;

import com.tencent.estv.host.flowTaskLib.FlowTaskExecutor;
import com.tencent.estv.host.flowTaskLib.FlowTaskResult;
import com.tencent.estv.livesdk.pluginproc.flowtask.AuthRequestTask;
import com.tencent.estv.livesdk.pluginproc.flowtask.FetchPluginTask;
import com.tencent.estv.livesdk.pluginproc.flowtask.FetchSkinTask;
import com.tencent.estv.livesdk.pluginproc.flowtask.GetPopupWinRequestTask;
import com.tencent.estv.livesdk.pluginproc.flowtask.InitBuglyTask;
import com.tencent.estv.livesdk.pluginproc.flowtask.ParseSkinConfigTask;
import com.tencent.estv.livesdk.pluginproc.flowtask.PlatformVerifyTask;
import com.tencent.estv.livesdk.pluginproc.flowtask.PrepareTask;
import com.tencent.estv.livesdk.pluginproc.flowtask.ShadowPreloadTask;
import com.tencent.estv.livesdk.pluginproc.flowtask.ShadowPrepareTask;
import com.tencent.estv.livesdk.pluginproc.flowtask.TabRequestTask;

/**
 * The init flow, in the order each step's data needs: the platform, the environment, auth (API
 * host, config), the tabs (a tab for H5 ends the flow there), the skin and its app config, crash
 * reporting, the plug-in, the plug-in framework, its preload, and the popup config.
 */
public class InitStarter {
    public static void start(Context context, FlowTaskResult<InitData> result) {
        InitState.curState = InitState.INITIALIZING;
        FlowTaskExecutor.create(InitData.getInstance())
                .addFlow(new PlatformVerifyTask())
                .addFlow(new PrepareTask(context))
                .addFlow(new AuthRequestTask())
                .addFlow(new TabRequestTask())
                .addFlow(new FetchSkinTask(context))
                .addFlow(new ParseSkinConfigTask(context))
                .addFlow(new InitBuglyTask(context))
                .addFlow(new FetchPluginTask(context))
                .addFlow(new ShadowPrepareTask(context))
                .addFlow(new ShadowPreloadTask(context))
                .addFlow(new GetPopupWinRequestTask(context))
                .execute(result);
    }
}
