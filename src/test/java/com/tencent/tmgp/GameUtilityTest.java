/*
 * Exercises GameUtility's static bridge between Unity and the Android device on a simulated
 * device. Each test sets device figures through Robolectric shadows, a small custom shadow or the
 * ImageStore provider. It then calls the utility and checks the returned value or the message sent
 * to Unity through UnityMessages. setUp clears those messages and builds the MainActivity whose
 * window, folders and starts the utility uses. Posted work runs only when idle() drains the main
 * looper, so tests call it after clicks, broadcasts and inserts.
 */
package com.tencent.tmgp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Debug;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.tencent.tmgp.osgame.MainActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDebug;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameUtilityTest {
    private MainActivity activity;
    private Application app;

    @Before
    public void setUp() {
        UnityMessages.clear();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        app = RuntimeEnvironment.getApplication();
    }

    private void idle() {
        // Runs everything queued on the main looper, where dialog clicks, receivers and content
        // observers deliver.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    @Config(shadows = PssDebug.class)
    public void deviceFiguresComeFromTheDevice() throws Exception {
        GameUtility.setScreenBrightness(0.5f);
        assertEquals(0.5f, GameUtility.getScreenBrightness(), 0f);
        // The system setting uses a 0-255 scale: 0.5 * 255 = 127.5, stored as 127.
        assertEquals(127, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));

        GameUtility.CopyTextToClipboard("copied");
        assertEquals("copied", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());

        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        assertEquals("a1b2", GameUtility.GetAndroidID());
        assertEquals(android.os.Build.BRAND, GameUtility.getCurrentOS());
        assertEquals(android.os.Build.MODEL, GameUtility.getCurrentModel());
        assertEquals(app.getResources().getDisplayMetrics().widthPixels, GameUtility.getRealDeviceResolutionWidth(activity));
        assertTrue(GameUtility.getRealDeviceResolutionHeight(activity) > 0);
        // Robolectric's default locale yields en_US.
        assertEquals("en_US", GameUtility.GetSystemLanguageStr());
        assertEquals(activity.getFilesDir().getPath(), GameUtility.GetSecureDataPath());
        assertEquals(app.getApplicationInfo().sourceDir, GameUtility.GetApkAbsPath());

        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setMemoryClass(256);
        assertEquals(256, GameUtility.getHeapSize());
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.totalMem = 8L << 30;
        info.availMem = 3L << 30;
        info.threshold = 1L << 28;
        shadowOf(am).setMemoryInfo(info);
        // availMem is 3 << 30 bytes; getAvailMemory answers in MB, 3 * 1024 = 3072.
        assertEquals(3072, GameUtility.getAvailMemory());
        assertTrue(GameUtility.getLargeHeapSize() > 0);

        // GetMemoryInfo joins total, available and threshold bytes with ';' and appends the
        // recorded total PSS in bytes, which stays 0 until recording has run.
        String activityFigures = (8L << 30) + ";" + (3L << 30) + ";" + (1L << 28) + ";";
        assertEquals(0, GameUtility.GetTotalPss());
        assertEquals(activityFigures + "0", GameUtility.GetMemoryInfo());
        // The immediate read gives PssDebug's figure in KB, without recording.
        assertEquals(PssDebug.TOTAL_PSS_KB, GameUtility.getPssTotalImmediately());
        // Recording fills the value off the calling thread, so the test polls for up to 5 seconds;
        // the stored figure is bytes, 123456 * 1024.
        GameUtility.StartRecordPss();
        long deadline = System.currentTimeMillis() + 5000;
        while (GameUtility.GetTotalPss() == 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertEquals(PssDebug.TOTAL_PSS_KB * 1024L, GameUtility.GetTotalPss());
        assertEquals(activityFigures + PssDebug.TOTAL_PSS_KB * 1024L, GameUtility.GetMemoryInfo());
    }

    /** The device's memory figures: a known PSS, which Robolectric has no setter for. */
    @Implements(Debug.class)
    public static class PssDebug extends ShadowDebug {
        /**
         * Debug.MemoryInfo's total PSS adds the dalvik, native and other parts, so with only
         * otherPss set the total equals this figure.
         */
        static final int TOTAL_PSS_KB = 123456;

        @Implementation
        protected static void getMemoryInfo(Debug.MemoryInfo info) {
            info.otherPss = TOTAL_PSS_KB;
        }
    }

    @Test
    @Config(shadows = NoWriteSettings.class)
    public void brightnessReachesTheWindowWithoutTheWriteSettingsPermission() {
        // The system write throws under NoWriteSettings, yet the value still reaches the window's
        // screenBrightness.
        GameUtility.setScreenBrightness(0.25f);
        assertEquals(0.25f, activity.getWindow().getAttributes().screenBrightness, 0f);
    }

    /** The system settings of an app that may not write them. */
    @Implements(Settings.System.class)
    public static class NoWriteSettings extends ShadowSettings.ShadowSystem {
        @Implementation
        protected static boolean putStringForUser(ContentResolver resolver, String name, String value, int userHandle) {
            // Every system-setting write fails, as for an app without that permission.
            throw new SecurityException("no WRITE_SETTINGS");
        }
    }

    @Test
    public void diskAndStorageFigures() {
        // the device's file systems: 4096-byte blocks
        ShadowStatFs.registerStats(GameUtility.getInternalMemoryPath(), 2000, 600, 512);
        ShadowStatFs.registerStats(GameUtility.getExternalMemoryPath(), 1024, 512, 256);
        // The arguments are block count, free blocks and available blocks. Free size uses
        // available blocks: 512 * 4096 = 2097152 bytes, which is 2 MB internally; 256 * 4096 is 1
        // MB externally.
        assertEquals(512 * 4096L, GameUtility.GetFreeSizeKbForPath(GameUtility.getInternalMemoryPath()));
        assertEquals(512 * 4096L, GameUtility.GetFreeDiskSpace());
        assertEquals(2f, GameUtility.getAvailableInternalMemorySize(), 0f);
        assertEquals(1f, GameUtility.getAvailableExternalMemorySize(), 0f);
        assertEquals(0, GameUtility.getTotalExternalDiskSize());
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // External total is 0 until storage reads as mounted; then 1024 * 4096 bytes gives 4 MB.
        assertEquals(4, GameUtility.getTotalExternalDiskSize());
        assertEquals(0f, GameUtility.calculateSizeInMB(null), 0f);
        // No SD card is found, so the path is empty and its size is 0.
        assertFalse(GameUtility.hasSDCard());
        assertEquals("", GameUtility.getSDCardPath());
        assertEquals(0, GameUtility.getTotalSDCardDiskSize());
    }

    @Test
    public void streamingAssetsAreFoundAndRead() {
        assertTrue(GameUtility.IsFileExistInStreamingAssets("bin/Data/boot.txt"));
        assertEquals("streaming asset\n", new String(GameUtility.ReadFileInAssets("bin/Data/boot.txt")));
        // Paths are relative to the assets root; a missing file gives false from the check and
        // null from the read.
        assertFalse(GameUtility.IsFileExistInStreamingAssets("bin/Data/none.txt"));
        assertNull(GameUtility.ReadFileInAssets("bin/Data/none.txt"));
    }

    @Test
    public void networkTypeFollowsTheActiveNetwork() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Each row is a connectivity type, a telephony subtype and the expected code. Wi-Fi gives
        // 1, EDGE 2, HSPAP 3 and LTE 4; NR and ethernet give 0.
        int[][] cases = {
                {ConnectivityManager.TYPE_WIFI, 0, 1},
                {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, 2},
                {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSPAP, 3},
                {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, 4},
                {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_NR, 0},
                {ConnectivityManager.TYPE_ETHERNET, 0, 0},
        };
        for (int[] c : cases) {
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, c[0], c[1], true, NetworkInfo.State.CONNECTED));
            assertEquals("type " + c[0] + "/" + c[1], c[2], GameUtility.GetNetworkType());
        }
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        // A disconnected network and no network both give -1.
        assertEquals(-1, GameUtility.GetNetworkType());
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(-1, GameUtility.GetNetworkType());
    }

    @Test
    public void powerMessagesAreHeldWhileDisabledAndReplayedOnce() {
        GameUtility.EnableBatteryService(false);
        GameUtility.SendPowerMsgToUnity(true);
        GameUtility.SendPowerMsgToUnity(false);
        // While disabled, messages are held and the later one replaces the earlier. Enabling
        // replays only the last, an OK message for false, and a second enable replays nothing.
        assertTrue(UnityMessages.args("MonoSingleton", "BatteryServiceHandleMsgOnPowerIsOK").isEmpty());
        GameUtility.EnableBatteryService(true);
        GameUtility.EnableBatteryService(true);
        assertEquals(1, UnityMessages.args("MonoSingleton", "BatteryServiceHandleMsgOnPowerIsOK").size());
        assertTrue(UnityMessages.args("MonoSingleton", "BatteryServiceHandleMsgOnPowerIsLow").isEmpty());
        GameUtility.SendPowerMsgToUnity(true);
        // Once enabled, messages go straight to Unity, and true sends IsLow.
        assertEquals(1, UnityMessages.args("MonoSingleton", "BatteryServiceHandleMsgOnPowerIsLow").size());
        GameUtility.SendPowerChargingToUnity(true);
        assertEquals(1, UnityMessages.args("MonoSingleton", "BatteryServiceHandleMsgOnPowerIsCharging").size());

        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_FULL));
        // IsPowerCharging reads the sticky battery broadcast, where FULL counts as charging and
        // DISCHARGING does not.
        assertTrue(GameUtility.IsPowerCharging());
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        assertFalse(GameUtility.IsPowerCharging());
    }

    @Test
    public void logsKeepTheNewestText() {
        // The buffer is static, so it is emptied first.
        GameUtility.g_logBuffer.setLength(0);
        char[] block = new char[6000];
        Arrays.fill(block, 'a');
        GameUtility.dtLog(new String(block));
        GameUtility.dtLog(null);
        Arrays.fill(block, 'b');
        GameUtility.dtLog(new String(block));
        // Two 6000-char blocks with newlines pass the 10240 cap, so the oldest text is cut from
        // the front. The b block and its newline are the last 6001 chars, and the rest starts
        // inside the a block.
        assertEquals(10240, GameUtility.g_logBuffer.length());
        assertTrue(GameUtility.g_logBuffer.toString().endsWith("b\n"));
        assertEquals('a', GameUtility.g_logBuffer.charAt(0));
        ShadowLog.clear();
        // UploadException logs the whole buffer between separator lines, then a line naming the
        // exception with name and message joined.
        GameUtility.UploadException("name", "message");
        List<ShadowLog.LogItem> logged = ShadowLog.getLogsForTag("OSGame");
        assertEquals(" C# CrashAttchLog\n-------\n" + GameUtility.g_logBuffer + "\n-----------\n", logged.get(0).msg);
        assertEquals(" new java RuntimeException(CatchedException_(no crash)_namemessage)", logged.get(1).msg);

        MsdkLog log = MsdkLog.GetInstance();
        log.ClearLog();
        for (int i = 1; i <= 105; i++) {
            GameUtility.MsdkLog("line" + i);
        }
        log.SetTopLog("top");
        String text = log.GetLog();
        // The log keeps the newest 100 lines, numbered from 1. After 105 lines, line6 is numbered
        // 1 and line105 is 100, and the top text comes first.
        assertTrue(text.startsWith("top\r\n1: line6\r\n"));
        assertTrue(text.endsWith("100: line105\r\n"));
        assertFalse(text.contains("101: "));
    }

    @Test
    public void dialogsAnswerUnityWithTheButtonPressed() {
        GameUtility.ShowAlertDialog("Title", "Body", "Yes", "No");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        GameUtility.ShowAlertDialog("Title", "Body", "Yes", "");
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(android.view.View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Unity receives "0" for the negative button and "1" for the positive; an empty negative
        // label hides that button.
        assertEquals(Arrays.asList("0", "1"), UnityMessages.args("Boot", "OnNativeDialogCallback"));

        final int[] clicked = {0};
        // The title, message and button are string resource ids, and the click reaches the given
        // listener.
        GameUtility.ShowMessageBox(R.string.ssk_permissions_need_agree_title, R.string.ssk_permissions_need_agree, R.string.ssk_permissions_confirm,
                activity, (d, which) -> clicked[0] = which, 0, null);
        AlertDialog box = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Permission needed", shadowOf(box).getTitle().toString());
        assertFalse(shadowOf(box).isCancelable());
        box.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(AlertDialog.BUTTON_POSITIVE, clicked[0]);
    }

    @Test
    public void notchQueriesAnswerNoNotchAndVibrateRuns() {
        // With no vendor feature or property set, each query answers no notch: false, empty text,
        // zero sizes or zero insets.
        assertFalse(GameUtility.IsNotchScreenOppo());
        assertEquals("", GameUtility.GetNotchConfigOppo());
        assertFalse(GameUtility.IsNotchScreenVivo());
        assertEquals("", GameUtility.GetNotchConfigHUAWEI());
        assertArrayEquals(new int[] {0, 0}, GameUtility.GetNotchSizeHUAWEI(app));
        assertEquals("", GameUtility.GetNotchConfigMIUI());
        assertEquals("0,0,0,0", GameUtility.GetNotchConfigByAndroiApi());
        assertFalse(GameUtility.ShouldOppoNonImmersiveAdjustForPkg(app.getPackageName()));

        GameUtility.VibrateLight();
        // VibrateLight leaves the shadow vibrator running.
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
    }

    @Test
    public void notchFiguresComeFromTheDeviceProperties() {
        shadowOf(app.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        ShadowSystemProperties.override("ro.oppo.screen.heteromorphism", "378,0:702,80");
        ShadowSystemProperties.override("ro.miui.notch", "1");
        // Oppo's notch needs both the system feature and the property, whose text comes back as
        // is; MIUI's notch property set to 1 gives the fixed 85,85 answer.
        assertTrue(GameUtility.IsNotchScreenOppo());
        assertEquals("378,0:702,80", GameUtility.GetNotchConfigOppo());
        assertEquals("85,85", GameUtility.GetNotchConfigMIUI());
    }

    @Test
    public void hardwareInfoIsReadFromThisMachine() throws Exception {
        // Reads the real host: the CPU count from /sys and MemTotal in KB from /proc/meminfo, so
        // the test needs a Linux machine.
        File[] cpus = new File("/sys/devices/system/cpu").listFiles((d, n) -> n.matches("cpu[0-9]+"));
        long memTotalKb = 0;
        for (String line : Files.readAllLines(Paths.get("/proc/meminfo"))) {
            if (line.startsWith("MemTotal:")) {
                memTotalKb = Long.parseLong(line.replaceAll("[^0-9]", ""));
            }
        }
        String info = GameUtility.WGRequestAndroidHWInfo();
        // TotalMemory is MemTotal in KB times 0.001, cut to an int: 16384000 KB gives 16384.
        assertTrue(info, info.matches("CoreCount:" + cpus.length + ",CoreFreq:[0-9]+,TotalMemory:" + (int) (0.001 * memTotalKb)));

        // A spinning thread keeps a core busy and polls getCpuUsage for up to 5 seconds until it
        // reads nonzero.
        long busyUntil = System.currentTimeMillis() + 5000;
        Thread busy = new Thread(() -> {
            while (System.currentTimeMillis() < busyUntil && GameUtility.getCpuUsage() == 0) {
                Math.sqrt(Math.random());
            }
        });
        busy.start();
        busy.join();
        assertTrue(GameUtility.getCpuUsage() > 0 && GameUtility.getCpuUsage() <= 100);
    }

    /** MediaStore's part on the device: one table of images that tells its observers of each insert. */
    public static class ImageStore extends ContentProvider {
        /**
         * Rows are kept in insert order; query returns them newest first and ignores projection,
         * selection and sort.
         */
        private final MatrixCursor rows = new MatrixCursor(new String[] {MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.DATE_ADDED});

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor newestFirst = new MatrixCursor(rows.getColumnNames());
            for (int i = rows.getCount() - 1; i >= 0; i--) {
                rows.moveToPosition(i);
                newestFirst.addRow(new Object[] {rows.getString(0), rows.getLong(1)});
            }
            return newestFirst;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.addRow(new Object[] {values.getAsString(MediaStore.Images.ImageColumns.DATA), values.getAsLong(MediaStore.Images.ImageColumns.DATE_ADDED)});
            // Notifying the URI is what wakes content observers registered on the images table.
            getContext().getContentResolver().notifyChange(uri, null);
            return uri;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static ContentValues image(String path) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.DATA, path);
        // DATE_ADDED is in seconds, as MediaStore stores it.
        values.put(MediaStore.Images.ImageColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        return values;
    }

    @Test
    public void newScreenshotReachesUnityOnce() {
        // Registers ImageStore under the MediaStore authority, so the external images URI reaches
        // it.
        Robolectric.setupContentProvider(ImageStore.class, MediaStore.AUTHORITY);
        GameUtility.startScreenShotListen();
        // Starting twice must still send each screenshot once.
        GameUtility.startScreenShotListen();
        idle();
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        app.getContentResolver().insert(images, image("/sdcard/DCIM/Camera/photo.jpg"));
        idle();
        app.getContentResolver().insert(images, image("/sdcard/Pictures/Screenshots/Screenshot_1.png"));
        idle();
        // Only the path in a Screenshots folder reaches Unity; the camera photo does not.
        assertEquals(Collections.singletonList("/sdcard/Pictures/Screenshots/Screenshot_1.png"), UnityMessages.args("BootObj/ShareCaptureSys", "CallCapture"));
        GameUtility.stopScreenShotListen();
        idle();
        app.getContentResolver().insert(images, image("/sdcard/Pictures/Screenshots/Screenshot_2.png"));
        idle();
        // After stopping, a new screenshot adds no message.
        assertEquals(1, UnityMessages.args("BootObj/ShareCaptureSys", "CallCapture").size());
    }

    @Test
    public void audioReceiversTellUnity() {
        GameUtility.RegisterHeadSet();
        GameUtility.RegisterVolumeChange();
        GameUtility.RegisterBluetoothConnectReceiver();
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        app.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
        app.sendBroadcast(new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED).putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED));
        idle();
        // The headset plug state 1 and a Bluetooth connection each reach Unity as "1", and a
        // volume change sends one message.
        assertEquals(Arrays.asList("1"), UnityMessages.args("BootObj", "OnHeadSetPlug"));
        assertEquals(1, UnityMessages.args("BootObj", "OnVolumeChange").size());
        assertEquals(Arrays.asList("1"), UnityMessages.args("BootObj", "OnBluetoothConnect"));
        GameUtility.UnregisterBluetoothConnectReceiver();
        app.sendBroadcast(new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED).putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED));
        idle();
        // After unregistering, the Bluetooth disconnect sends nothing.
        assertEquals(1, UnityMessages.args("BootObj", "OnBluetoothConnect").size());
    }

    @Test
    public void pickedMediaPathReachesUnity() {
        GameUtility.StartPickMediaComponentActivity();
        // Robolectric records started activities without launching them, so the test builds the
        // pick activity from that intent.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(OsgPickMediaComponentActivity.class.getName(), started.getComponent().getClassName());
        OsgPickMediaComponentActivity pick = Robolectric.buildActivity(OsgPickMediaComponentActivity.class, started).setup().get();
        Intent chooser = shadowOf(pick).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());
        // A file URI result reaches Unity as its path, and the pick activity finishes.
        shadowOf(pick).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("/sdcard/DCIM/clip.mp4"))));
        assertEquals(Arrays.asList("/sdcard/DCIM/clip.mp4"), UnityMessages.args("BootObj", "OnPickMediaResult"));
        assertTrue(pick.isFinishing());
    }

    /** Stops System.exit, so a run can follow the code up to the exit. */
    static class ExitTrap extends SecurityManager {
        /**
         * Allows every other check, so only the exit is stopped.
         */
        @Override
        public void checkPermission(java.security.Permission perm) {
        }

        @Override
        public void checkExit(int status) {
            // The status travels in the message, so expectExit can check that it was 0.
            throw new SecurityException("exit " + status);
        }
    }

    private static void expectExit(Runnable call) {
        // Installs the trap, expects the call to end in exit 0 and always restores the earlier
        // manager; reaching the line after run means no exit happened.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new ExitTrap());
        try {
            call.run();
            throw new AssertionError("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
    }

    @Test
    public void restartSetsTheAlarmBeforeExitingAndKillFinishes() {
        expectExit(GameUtility::Restart);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Restart leaves a scheduled alarm whose PendingIntent launches MainActivity.
        Intent launch = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        expectExit(GameUtility::KillApp);
        assertTrue(activity.isFinishing());
        // KillApp finished the first activity, so a new one is built for ExitApp to finish.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        expectExit(GameUtility::ExitApp);
        assertTrue(activity.isFinishing());
    }
}
