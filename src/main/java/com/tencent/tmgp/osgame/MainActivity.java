/*
 * Main game activity that loads native plugin libraries when the class is loaded, registers three
 * GCloud lifecycle observers by class name, and forwards each Android lifecycle callback to
 * GCloudAppLifecycle.Instance. In onStart, onResume, onNewIntent and onActivityResult the base
 * class runs first. In onPause, onStop, onRestart and onDestroy the plugins are told first. It
 * also implements ICheckPermission by running a PermissionUtil and reporting each outcome to
 * Unity, and it keeps the latest util so that permission results reach it.
 */
package com.tencent.tmgp.osgame;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.os.common.GamePlayerActivity;
import com.talverix.utility.PermissionListener;
import com.talverix.utility.PermissionUtil;
import com.tencent.gcloud.plugin.GCloudAppLifecycle;
import com.tencent.tmgp.ICheckPermission;
import com.tencent.tmgp.PermissionPlugin;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;

/**
 * 游戏的主activity
 */
public class MainActivity extends GamePlayerActivity implements ICheckPermission {
    /**
     * Holds the PermissionUtil from the most recent CheckRuntimePermission call and stays null
     * until the first call; each new call replaces it.
     */
    private PermissionUtil mPermissionUtil;

    static {
        // Runs once when the class is loaded, before any instance exists, so these libraries are
        // loaded before onDidCreate runs.
        loadPluginByReflection("PluginCrosCurl");
        loadPluginByReflection("TDataMaster");
        loadPluginByReflection("GPixUI");
        loadPluginByReflection("GPM");
        loadPluginByReflection("HttpDnsPlugin");
        loadPluginByReflection("MSDKPIXCore");
        loadPluginByReflection("gcloud");
        loadPluginByReflection("tersafe");
        loadPluginByReflection("tgpa");
    }

    /**
     * 通过反射方式加载插件动态库，失败时直接用System.loadLibrary() 加载
     */
    public static void loadPluginByReflection(String pluginName) {
        try {
            // PluginUtils is looked up at run time. A missing class, a missing method or an
            // exception thrown inside loadLibrary (wrapped by invoke) all reach the catch below.
            Class<?> classType = Class.forName("com.tencent.gcloud.plugin.PluginUtils");
            Method loadLibraryMethod = classType.getDeclaredMethod("loadLibrary", String.class);
            // The Class object is passed as the receiver; for a static method, reflection ignores
            // the receiver.
            loadLibraryMethod.invoke(classType, pluginName);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                // The fallback loads the library by name through the system loader, which resolves
                // it to the platform library file.
                System.loadLibrary(pluginName);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }


    @Override
    protected void onDidCreate(Bundle savedInstanceState) {
        Log.i("CN", "MainActivity.onDidCreate()");

        // 1，基础的gcloud
        GCloudAppLifecycle.Instance.addObserverByName("com.tencent.gcloud.GCloudAppLifecycleListener");

        // 2，数据插件
        GCloudAppLifecycle.Instance.addObserverByName("com.tdatamaster.tdm.gcloud.lifecycle.PluginReportLifecycle");

        // 3，MSDK插件
        GCloudAppLifecycle.Instance.addObserverByName("com.itop.gcloud.msdk.core.lifecycle.PluginMSDKLifecycle");

        // The observers are registered before this call so that all three receive the onCreate
        // event.
        GCloudAppLifecycle.Instance.onCreate(this, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        GCloudAppLifecycle.Instance.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        GCloudAppLifecycle.Instance.onResume();
    }


    @Override
    public void onPause() {
        // Here plugins are notified before the base class handles the pause, the reverse of the
        // order used in onStart and onResume.
        GCloudAppLifecycle.Instance.onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        GCloudAppLifecycle.Instance.onStop();
        super.onStop();
    }

    @Override
    public void onRestart() {
        GCloudAppLifecycle.Instance.onRestart();
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        GCloudAppLifecycle.Instance.onDestroy();
        super.onDestroy();
    }


    @Override
    public void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        GCloudAppLifecycle.Instance.onNewIntent(newIntent);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        GCloudAppLifecycle.Instance.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 通知各个插件
        GCloudAppLifecycle.Instance.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // One permission result is delivered to three places: the GCloud observers,
        // PermissionPlugin, and the current PermissionUtil.
        PermissionPlugin.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mPermissionUtil != null) {
            mPermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Runs the PermissionUtil flow; Unity gets each outcome on BootObj.OnPermissionCheckCallback as
     * PermissionUtil.MakeResultStr of Succeed, Refuse, DontRemind or GotoSetting.
     */
    @Override
    public void CheckRuntimePermission(String[] alias, String[] names, String content, PermissionUtil.REMIND_LEVEL level) {
        // A one-element array lets the anonymous listener read a util assigned after the listener
        // is built; a plain local cannot be referenced inside its own initializer.
        final PermissionUtil[] util = new PermissionUtil[1];
        util[0] = new PermissionUtil(this, new PermissionListener() {
            private void answer(String orderId) {
                // UnitySendMessage takes a GameObject name, a method name and one string; here the
                // string is the util's result string for this outcome, e.g. for "Refuse".
                UnityPlayer.UnitySendMessage("BootObj", "OnPermissionCheckCallback", util[0].MakeResultStr(orderId));
            }

            @Override
            public void onSucceed() {
                answer("Succeed");
            }

            @Override
            public void onUserRefuse() {
                answer("Refuse");
            }

            @Override
            public void onUserReuseAndDontRemind() {
                answer("DontRemind");
            }

            @Override
            public void onGotoSetting() {
                answer("GotoSetting");
            }
        }, alias, true, content, level);
        if (names != null) {
            util[0].SetText(names);
        }
        // Stored before CheckPermission so that results arriving in onRequestPermissionsResult
        // find this util; any earlier util stops receiving results.
        mPermissionUtil = util[0];
        util[0].CheckPermission();
    }
}
