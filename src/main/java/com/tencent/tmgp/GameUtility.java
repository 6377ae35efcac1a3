/*
 * Static helpers that the Unity game calls into and that reach Android services through
 * UnityPlayer.currentActivity: display and brightness, storage and memory figures, battery and
 * network state, notch geometry, dialogs, permissions and process control. Results travel back
 * either as return values or as UnityPlayer.UnitySendMessage calls to named scene objects. The
 * static fields are shared state between calls. Battery low/OK messages are held while
 * g_BatteryServiceEnable is false and released by EnableBatteryService. The screenshot listener is
 * started and stopped on the UI thread. g_totalPss is filled by a background sample that
 * StartRecordPss takes and is read by GetTotalPss and GetMemoryInfo.
 */
package com.tencent.tmgp;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.LocaleList;
import android.os.Process;
import android.os.StatFs;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.os.common.GamePlayerActivity;
import com.talverix.utility.PermissionUtil;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

/**
 * Every member is static. Many methods dereference UnityPlayer.currentActivity with no null check,
 * so they throw NullPointerException if they run before an activity exists.
 */
public class GameUtility {
	static final String LogTag = "OSGame";
	/**
	 * Starts at -1; getOriScreenBrightness returns whatever value it holds at the moment of the
	 * call.
	 */
	public static float g_oriBrightness = -1.0F;
	/**
	 * Written by EnableInput; public so that code outside this class can read the current switch.
	 */
	public static boolean g_EnableInput = true;
	/**
	 * While false, SendPowerMsgToUnity stores its low/OK state instead of sending it;
	 * EnableBatteryService(true) releases that state.
	 */
	public static boolean g_BatteryServiceEnable = false;
	/**
	 * True while a low/OK state is waiting in holdBatteryServiceIsLow to be sent.
	 */
	private static boolean isHoldBatteryServiceMsg = false;
	private static boolean holdBatteryServiceIsLow = false;
	/**
	 * Returned as is by getCpuUsage; its value depends on whatever updates it after the sampler
	 * starts.
	 */
	public static double cpuUsage = 0.0;

	/**
	 * The second gc pass lets objects whose finalizers ran in runFinalization be collected too.
	 */
	public static void JavaGC() {
		System.gc();
		System.runFinalization();
		System.gc();
	}

	/**
	 * Both fields are read and written only inside Runnables posted with runOnUiThread, so start
	 * and stop never race on them.
	 */
	static ScreenShotListenManager screenShotListenHelper = null;
	static boolean isHasScreenShotListener = false;
	public static void startScreenShotListen() {
		Activity activity = UnityPlayer.currentActivity;
		if(null == activity) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// The flag makes a repeated start a no-op; the helper is created once, on first
				// use, and reused by later starts after a stop.
				if(!isHasScreenShotListener) {
					Log.d("CaptureScreen", "open capture");
					if(null == screenShotListenHelper) {
						screenShotListenHelper = ScreenShotListenManager.newInstance(UnityPlayer.currentActivity);
					}
					screenShotListenHelper.setListener(new ScreenShotListenManager.OnScreenShotListener() {
						@Override
						public void onShot(String imgPath) {
							// Each captured image path goes to the CallCapture method of the
							// BootObj/ShareCaptureSys object as the message argument.
							UnityPlayer.UnitySendMessage("BootObj/ShareCaptureSys", "CallCapture", imgPath);
						}
					});
					screenShotListenHelper.startListen();

					isHasScreenShotListener = true;
				}
			}
		});
	}

	public static void stopScreenShotListen() {
		Activity activity = UnityPlayer.currentActivity;
		if(null == activity) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			public void run() {
				Log.d("CaptureScreen", "stop capture");
				// Stopping before any start, or stopping twice, only logs, because both the flag
				// and the helper must be set.
				if(isHasScreenShotListener && null != screenShotListenHelper) {
					screenShotListenHelper.stopListen();
					isHasScreenShotListener = false;
				}
			}
		});
	}

	/**
	 * Returns the app's internal files directory, or null when no activity exists yet.
	 */
	public static String GetSecureDataPath() {
		String dataPath;
		if (UnityPlayer.currentActivity != null) {
			dataPath = UnityPlayer.currentActivity.getFilesDir().getPath();
		} else
			dataPath = null;
		return dataPath;
	}

	public static String getCurrentOS() {
		return Build.BRAND;
	}

	public static String getCurrentModel() {
		return Build.MODEL;
	}

	/**
	 * getRealMetrics reports the full physical display size, not the area left after system bars,
	 * so width and height here can exceed the app's window size.
	 */
	public static int getRealDeviceResolutionWidth(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
		return dm.widthPixels;
	}

	public static int getRealDeviceResolutionHeight(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
		return dm.heightPixels;
	}

	/**
	 * getMemoryClass reports the per-app heap limit in megabytes; getLargeHeapSize below does the
	 * same for apps that request a large heap.
	 */
	public static int getHeapSize() {
		ActivityManager am = (ActivityManager) UnityPlayer.currentActivity
				.getSystemService(Context.ACTIVITY_SERVICE);
		int heapSize = am.getMemoryClass();

		Log.i(LogTag, "JVMHeapSize: " + heapSize);
		return heapSize;

	}

	public static int getLargeHeapSize() {
		ActivityManager am = (ActivityManager) UnityPlayer.currentActivity
				.getSystemService(Context.ACTIVITY_SERVICE);
		int heapSize = am.getLargeMemoryClass();

		Log.i(LogTag, "JVMLargeHeapSize: " + heapSize);

		return heapSize;
	}

	public static float getOriScreenBrightness() {
		Log.i(LogTag, "getOriScreenBrightness");
		return g_oriBrightness;
	}

	/**
	 * A negative window brightness means the window follows the system setting. In that case the
	 * system value (0–255) is scaled to 0–1; for example 128 gives 128/255 ≈ 0.502. If that
	 * setting is absent, the negative window value is returned.
	 */
	public static float getScreenBrightness() {
		Log.i(LogTag, "getScreenBrightness");
		float brightness = -1.0F;
		Window window = UnityPlayer.currentActivity.getWindow();
		if (null != window) {
			WindowManager.LayoutParams layoutParams = window.getAttributes();
			if (null != layoutParams) {
				brightness = layoutParams.screenBrightness;
				if (layoutParams.screenBrightness < 0) {
					try {
						ContentResolver contentResolver = UnityPlayer.currentActivity.getContentResolver();
						if (null != contentResolver) {
							int curBrightnessValue = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS);
							Log.i(LogTag, "getScreenBrightness curBrightnessValue is " + curBrightnessValue);
							brightness = curBrightnessValue / 255.0F;
						}
					} catch (Settings.SettingNotFoundException e) {
						Log.i(LogTag, "getScreenBrightness No SCREEN_BRIGHTNESS");
						e.printStackTrace();
					}
				}
				Log.i(LogTag, "getScreenBrightness brightness is " + brightness);
			} else {
				Log.i(LogTag, "getScreenBrightness layoutParams is null");
			}
		} else {
			Log.i(LogTag, "brightness window is null");
		}

		return brightness;
	}

	/**
	 * Expects newBrightness in 0–1. The system setting gets the truncated product with 255, so 0.5
	 * is stored as 127, while the window override keeps 0.5 exactly. All work runs on the UI
	 * thread because window attributes must be changed there.
	 */
	public static void setScreenBrightness(final float newBrightness) {
		Log.i(LogTag, "setScreenBrightness");
		if (null == UnityPlayer.currentActivity) {
			Log.i(LogTag, "setScreenBrightness currentActivity is null");
		} else {
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				public void run() {
					Window window = UnityPlayer.currentActivity.getWindow();
					if (null != window) {
						WindowManager.LayoutParams windowLayoutParams = window.getAttributes();
						if (null != windowLayoutParams) {
							Log.i(LogTag, "setScreenBrightness new brightness is " + newBrightness);
							
							// The window brightness is applied even when the settings write throws,
							// as it does without the write-settings permission.
							try{
								ContentResolver contentResolver = UnityPlayer.currentActivity.getContentResolver();
								if (null != contentResolver){
									Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, (int)(newBrightness * 255));
								}else{
									Log.i(LogTag, "setScreenBrightness contentResolver is null");
								}
							}catch(Exception e) {
								e.printStackTrace();
							}
							
							windowLayoutParams.screenBrightness = newBrightness;
							window.setAttributes(windowLayoutParams);
						} else {
							Log.i(LogTag, "setScreenBrightness layoutParams is null");
						}
					} else {
						Log.i(LogTag, "setScreenBrightness window is null");
					}
				}
			});
		}
	}

	/**
	 * Any failure, including a missing activity, is swallowed after its stack trace is printed;
	 * the clip label is always "data".
	 */
	public static void CopyTextToClipboard(String text) {
		try {
			ClipboardManager clipboard = (ClipboardManager) UnityPlayer.currentActivity
					.getSystemService(Context.CLIPBOARD_SERVICE);
			if (null != clipboard) {
				ClipData clip = ClipData.newPlainText("data", text);
				if (null != clip) {
					clipboard.setPrimaryClip(clip);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns null when no context exists or the settings lookup throws.
	 */
	public static String GetAndroidID() {
		String android_id = null;
		try {
			Context unityPlayerContext = GetUnityPlayerContext();
			if (unityPlayerContext != null) {
				android_id = Settings.Secure.getString(
						unityPlayerContext.getContentResolver(),
						Settings.Secure.ANDROID_ID);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return android_id;
	}

	/**
	 * Asks the media scanner to index one file with no MIME type and no completion callback, so
	 * the call returns before scanning ends.
	 */
	public static void RefreshVideo(String path) {
		MediaScannerConnection.scanFile(GetUnityPlayerContext(),
				new String[] { path }, null, null);
		Log.d("RefreshVideo", " RefreshVideo java" + path);
	}

	/**
	 * Requires the current activity to be a GamePlayerActivity, otherwise the cast throws. Nothing
	 * happens when both permissions are already granted. If either one is missing, both are
	 * requested with REQUEST_CODE, and the outcome arrives in that activity's permission callback.
	 */
	public static void GetStoragePermission() {
		GamePlayerActivity activity = (GamePlayerActivity) UnityPlayer.currentActivity;
		// check permission
		if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(activity,
						Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
		} else {
			ActivityCompat.requestPermissions(
					activity,
					new String[] { Manifest.permission.READ_EXTERNAL_STORAGE,
							Manifest.permission.WRITE_EXTERNAL_STORAGE },
					REQUEST_CODE);

		}

	}

	/**
	 * Only the NETWORK_TYPE_* values are used in this class, as the return values of
	 * GetNetworkType.
	 */
	private class AnsQueryConstants {
		/**
		 * The network values that GetNetworkType returns.
		 */
		public static final short NETWORK_TYPE_UNCONNECTED = -1;
		public static final short NETWORK_TYPE_UNKNOWN = 0;
		public static final short NETWORK_TYPE_WIFI = 1;
		public static final short NETWORK_TYPE_2G = 2;
		public static final short NETWORK_TYPE_3G = 3;
		public static final short NETWORK_TYPE_4G = 4;

		public static final short E_IP_TYPE_OC = 0;
		public static final short E_IP_TYPE_RS = 1;
		public static final short E_IP_TYPE_TEST = 2;

		public static final short E_MOBILE_UNKNOWN = 0;
		public static final short E_MOBILE_TELCOM = 1;
		public static final short E_MOBILE_UNICOM = 2;
		public static final short E_MOBILE_CHINAMOBILE = 4;
		
		public static final short E_ERR_SUCC = 0;
		public static final short E_ERR_ERROR = 1;
		public static final short E_ERR_DOMAIN_NOT_EXIST = 9;

		public static final short E_CMD_GET_OC_LIST_REQ = 1;
		public static final short E_CMD_GET_OC_LIST_RES = 2;
		public static final short E_CMD_GET_CONF_REQ = 3;
		public static final short E_CMD_GET_CONF_RES = 4;
		public static final short E_CMD_GET_OC_LIST_EX_REQ = 5;
		public static final short E_CMD_GET_OC_LIST_EX_RES = 6;
		public static final short E_CMD_BUTT = 10;
	}

	/**
	 * Tags the storage permission request so the activity's result callback can match it.
	 */
	private static final int REQUEST_CODE = 1;

	/**
	 * Below SDK level 6 the address comes from WifiManager, and only when fine location is
	 * granted. Otherwise the network interfaces are walked and the hardware address is read by
	 * reflection. Returns lowercase hex with no separators, or null.
	 */
	public static String GetMAC() {
		int sdk = Build.VERSION.SDK_INT;
		try {
			Context unityPlayerContext = GetUnityPlayerContext();
			if (null == unityPlayerContext) {
				return null;
			}
			if (sdk < 6) {
				if (ContextCompat.checkSelfPermission(
						unityPlayerContext,
						Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
					return null;
				}
				WifiManager wifi = (WifiManager) unityPlayerContext
						.getApplicationContext().getSystemService(
								Context.WIFI_SERVICE);
				WifiInfo info = wifi.getConnectionInfo();
				return info.getMacAddress();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}

		// Read the hardware address through reflection, preferring wlan0 over eth1
		Enumeration<NetworkInterface> ifs = null;

		String hardWareAddress = null;
		String eth1Address = null;
		try {
			ifs = NetworkInterface.getNetworkInterfaces();
			while (ifs.hasMoreElements()) {
				NetworkInterface iF = ifs.nextElement();

				Method method = null;
				Method methods[] = iF.getClass().getMethods();

				for (int i = 0; i < methods.length; i++) {
					if (methods[i].getName().equals("getHardwareAddress")) {
						method = methods[i];
						break;
					}
				}

				// If an interface class lacks getHardwareAddress, the whole method returns null at
				// once, even if an address was already found.
				if (method == null) {
					return null;
				}

				byte[] bs = null;

				try
				{
					bs = (byte[]) method.invoke(iF);
				}
				catch (Throwable ignored)
				{
					// An interface whose address cannot be read is skipped, and the walk goes on.
					continue;
				}

				if (bs != null && bs.length != 0) {
					StringBuilder mac = new StringBuilder();

					// %02x turns a negative byte into its unsigned value, so the bytes {0x02,
					// 0x1a, -1} become "021aff".
					for (byte b : bs) {
						mac.append(String.format("%02x", b));
					}

					// Only wlan0 and eth1 are recorded; the address of any other interface is
					// dropped.
					if (iF.getName().equals("wlan0"))
						hardWareAddress = mac.toString();
					else if (iF.getName().equals("eth1"))
						eth1Address = mac.toString();
				}
			}
		}
		catch (Throwable e)
		{
			
		}
		
		// wlan0 wins over eth1. If enumeration throws midway, whatever was found so far is still
		// used.
		if(hardWareAddress!=null) return hardWareAddress;
		else if(eth1Address!=null) return eth1Address;
		else return null;
	}
	
	/**
	 * While the service is disabled only the latest state is kept. For example, low followed by OK
	 * leaves just OK, to be sent when the service is enabled.
	 */
	public static void SendPowerMsgToUnity(boolean isLow) {
		Log.i(LogTag, "java SendPowerMsgToUnity " + isLow);
		if (g_BatteryServiceEnable == true) {
			isHoldBatteryServiceMsg = false;
			_RealSendPowerMsgToUnity(isLow);
		} else {
			isHoldBatteryServiceMsg = true;
			holdBatteryServiceIsLow = isLow;
		}
	}

	private static void _RealSendPowerMsgToUnity(boolean isLow) {
		Log.i(LogTag, "_RealSendPowerMsgToUnity isLow : " + isLow);
		if (isLow) {
			UnityPlayer.UnitySendMessage("MonoSingleton","BatteryServiceHandleMsgOnPowerIsLow", "");
		} else {
			UnityPlayer.UnitySendMessage("MonoSingleton","BatteryServiceHandleMsgOnPowerIsOK", "");
		}
	}

	/**
	 * Enabling releases the held state with one message; disabling only clears the flag and drops
	 * nothing already held.
	 */
	public static void EnableBatteryService(boolean enable) {
		Log.i(LogTag, "java EnableBatteryService last : " + g_BatteryServiceEnable + " new : " + enable);
		g_BatteryServiceEnable = enable;
		if (g_BatteryServiceEnable == true && isHoldBatteryServiceMsg == true) {
			isHoldBatteryServiceMsg = false;
			_RealSendPowerMsgToUnity(holdBatteryServiceIsLow);
		}
	}

	/**
	 * Schedules the app's launch intent through an RTC alarm 1000 ms ahead and then ends the
	 * process. The alarm must be set before System.exit, or nothing relaunches the app.
	 * FLAG_ONE_SHOT lets the PendingIntent fire once.
	 */
	public static void Restart() {
		Intent mStartActivity = UnityPlayer.currentActivity.getBaseContext().getPackageManager().getLaunchIntentForPackage(UnityPlayer.currentActivity.getBaseContext().getPackageName());
		int mPendingIntentId = 0;
		PendingIntent mPendingIntent = PendingIntent.getActivity(UnityPlayer.currentActivity.getApplicationContext(), mPendingIntentId, mStartActivity,PendingIntent.FLAG_ONE_SHOT);
		AlarmManager mgr = (AlarmManager)UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE);
		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, mPendingIntent);
		System.exit(0);
	}

	/**
	 * Returns true while the battery is charging or full. Returns false when there is no activity
	 * or context.
	 */
	public static boolean IsPowerCharging() {
		Log.i(LogTag, "Call IsPowerCharging");
		{
			Activity activity = UnityPlayer.currentActivity;
			if (activity != null) {
				Context context = UnityPlayer.currentActivity.getApplicationContext();
				if (context != null) {
					IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
					// Registering a null receiver returns the last sticky ACTION_BATTERY_CHANGED
					// intent without subscribing to anything; a missing status extra reads as -1,
					// which gives false.
					Intent batteryStatus = context.registerReceiver(null, ifilter);
					int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
					return status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
				}
				else {
					Log.i(LogTag, "IsPowerCharging no context");
					return false;
				}
			}
			else {
				Log.i(LogTag, "IsPowerCharging no currentActivity");
				return false;
			}
		}
	}
	/**
	 * Unlike SendPowerMsgToUnity, this is sent at once and is not held while the battery service
	 * is disabled.
	 */
	public static void SendPowerChargingToUnity(boolean isCharging) {//javaToUnity
		Log.i(LogTag, "java SendPowerChargingToUnity " + isCharging);
		if (isCharging) {
			UnityPlayer.UnitySendMessage("MonoSingleton","BatteryServiceHandleMsgOnPowerIsCharging", "");
		} else {
			UnityPlayer.UnitySendMessage("MonoSingleton","BatteryServiceHandleMsgOnPowerIsNotCharging", "");
		}

	}

	public static void EnableInput(boolean isOpen) {
		g_EnableInput = isOpen;
		Log.i(LogTag, "java EnableInput " + g_EnableInput);
	}
	
	/**
	 * Holds the most recent dtLog lines for UploadException; StringBuffer synchronizes each call,
	 * so callers on different threads do not corrupt it.
	 */
	public static StringBuffer g_logBuffer = new StringBuffer();
	/**
	 * 10 * 1024 = 10240 characters, not bytes.
	 */
	static final int MAX_LEN = 10 * 1024;

	public static void dtLog(String log) {
		
		// Null or empty entries are ignored, so no blank lines are added.
		if(log == null || log.length() ==0)
			return;
		
		Log.i(LogTag, "java dtlog " + log);

		g_logBuffer.append(log);
		g_logBuffer.append("\n");

		// The oldest characters are cut. For example, a length of 10300 deletes the first 60 and
		// keeps the last 10240, so the first remaining line may be partial.
		if (g_logBuffer.length() > MAX_LEN) {
			g_logBuffer.delete(0, (g_logBuffer.length() - MAX_LEN));
		}
	}

	public static void UploadException(String name, String message) {
		
		// The RuntimeException is caught right away by the enclosing block, so the caller never
		// sees it; the visible effect is the two log lines, one of which carries the dtLog buffer.
		try {
			String exceptionType = "CatchedException_(no crash)_" + name + message;
			Log.i(LogTag," C# CrashAttchLog"+"\n-------\n" + g_logBuffer.toString() + "\n-----------\n");
			Log.i(LogTag," new java RuntimeException(" + exceptionType + ")");
			throw new RuntimeException(exceptionType);
		} catch (Throwable e) {
		}
	}

	public static void CrashReportUsrData(String userOpenId, String gameServerName) 
	{
		if (UnityPlayer.currentActivity != null)
		{
			UnityPlayer.currentActivity.getApplicationContext();
		}
	}

	/**
	 * Returns the installed APK path from sourceDir, or "" if the lookup fails.
	 */
	public static String GetApkAbsPath() {
		String path = "";

		try {
			ApplicationInfo appInfo = UnityPlayer.currentActivity
					.getPackageManager()
					.getApplicationInfo(
							UnityPlayer.currentActivity.getPackageName(), 0);

			path = appInfo.sourceDir;
		} catch (Exception e) {
		}

		return path;
	}

	/**
	 * Opening the asset is the existence test. A failed open returns false, while a successful
	 * open is closed again and gives true.
	 */
	public static boolean IsFileExistInStreamingAssets(String FileName) {
		InputStream is;
		try {
			is = UnityPlayer.currentActivity.getResources()
					.getAssets().open(FileName);
		} catch (Exception e) {
			e.printStackTrace();

			return false;
		}

		if (is == null) {
			return true;
		}

		try {
			is.close();
		} catch (IOException e) {
		}

		return true;
	}

	/**
	 * Locale.toString gives forms like "en_US". From API 24 (N) the first entry of the user's
	 * locale list is used, and the default locale before that; on error the result is "".
	 */
	public static String GetSystemLanguageStr() {
		String language = "";

		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				Locale locale = LocaleList.getDefault().get(0);
				language = locale.toString();
			} else {
				Locale locale = Locale.getDefault();
				language = locale.toString();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return language;
	}

	public static byte[] ReadFileInAssets(String FileName) {
		Log.i(LogTag, "ReadFileInAssets: " + FileName);
		InputStream is = null;

		try {
			is = UnityPlayer.currentActivity.getResources().getAssets()
					.open(FileName);

			// The buffer is sized by available() and filled by a single read; any exception
			// returns null after the finally block closes the stream.
			int Size = is.available();

			byte[] mBuffer = new byte[Size];

			is.read(mBuffer);
			is.close();
			is = null;

			return mBuffer;
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
		return null;
	}

	/**
	 * The positive button sends "1" and the negative sends "0" to Boot.OnNativeDialogCallback. The
	 * negative button is added only for a non-empty cancelString; a null cancelString throws. The
	 * dialog cannot be dismissed except by its buttons.
	 */
	public static void ShowAlertDialog(String title,
			String content, final String okString,
			final String cancelString) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				UnityPlayer.currentActivity);
		final AlertDialog dialog = builder.create();
		dialog.setTitle(title);
		dialog.setMessage(content);
		
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
		    @Override
		    public void onShow(DialogInterface dlg) {
		       // Button views exist only once the dialog is shown, so their text size is set in
		       // the show listener.
		       dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(18);
		       dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(18);
		    }
		});
		
		dialog.setButton(AlertDialog.BUTTON_POSITIVE, okString,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						UnityPlayer.UnitySendMessage("Boot",
								"OnNativeDialogCallback", "1");
					}
				});

		if (cancelString.length() > 0) {
			dialog.setButton(AlertDialog.BUTTON_NEGATIVE, cancelString,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							UnityPlayer.UnitySendMessage("Boot",
									"OnNativeDialogCallback", "0");
						}
					});
		}

		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Available system memory in whole megabytes, for example 3,221,225,472 bytes gives 3072;
	 * returns -1 when the service is missing.
	 */
	public static long getAvailMemory() {
		ActivityManager am = (ActivityManager) UnityPlayer.currentActivity
				.getSystemService(Context.ACTIVITY_SERVICE);

		if (am != null) {
			ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();

			am.getMemoryInfo(mi);

			return mi.availMem / (1024 * 1024);
		}

		return -1;
	}

	/**
	 * Free bytes on the data partition; on any failure Long.MAX_VALUE is returned, which reads as
	 * ample space in any free-space comparison.
	 */
	public static long GetFreeDiskSpace() {
		try {
			File path = Environment.getDataDirectory();
			StatFs stat = new StatFs(path.getPath());
			return stat.getAvailableBytes();
		} catch (Throwable e) {
			Log.i("GetFreeDiskSpace", "java GetFreeDiskSpace " + e.toString());
			return Long.MAX_VALUE;
		}
	}

	/**
	 * Returns available blocks times block size, for example 1000 × 4096 = 4,096,000. On failure
	 * it returns Long.MAX_VALUE, like GetFreeDiskSpace.
	 */
	public static long GetFreeSizeKbForPath(String path) {
		try {
			StatFs stat = new StatFs(path);
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			return availableBlocks * blockSize;
		} catch (Exception e) {
			Log.i("GetFreeSizeKbForPath", "java GetFreeSizeKbForPath "
					+ e.toString());
			return Long.MAX_VALUE;
		}
	}

	/**
	 * Returns null when the path cannot be examined; calculateSizeInMB turns null into 0.
	 */
	public static StatFs getStatFs(String path) {
		try {
			return new StatFs(path);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static boolean hasSDCard()//判断是否存在SD卡
	{
		boolean bHas = false;
		// Entry 0 of getExternalFilesDirs is primary storage, and entry 1, when present and
		// non-null, is a secondary volume. The card counts only if that volume is removable; below
		// API 21 the answer is false.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			File[] fSarchPaths = UnityPlayer.currentActivity.getExternalFilesDirs("");
			if ((fSarchPaths.length >= 2) && (fSarchPaths[1] != null)
					&& Environment.isExternalStorageRemovable(fSarchPaths[1])) {
				bHas = true;
			}
		}
		return bHas;
	}

	public static String getSDCardPath()//获取SD卡路径
	{
		// Unlike hasSDCard, no removable check is made; "" means there is no second volume.
		String sSDcardPath = "";
		File[] fSarchPaths = UnityPlayer.currentActivity.getExternalFilesDirs("");
		if ((fSarchPaths.length >= 2) && (fSarchPaths[1] != null)) {
			File fsdcard = fSarchPaths[1];
			sSDcardPath = fsdcard.getPath();
		}
		return sSDcardPath;
	}

	public static int getTotalExternalDiskSize() {
		int totalDiskSize = 0;
		File sdcard_filedir;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			//得到sdcard的目录作为一个文件对象
			sdcard_filedir = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(sdcard_filedir.getPath());
			//获得sdcard上每个block的size
			long blockSize = stat.getBlockSize();
			//获取sdcard上block的总数
			long totalBlocks = stat.getBlockCount();
			// Total size in whole MB, truncated to int; for example 15,000,000 blocks of 4096
			// bytes give 61,440,000,000 bytes, which is 58593 MB. It is 0 when storage is not
			// mounted.
			totalDiskSize = (int)(totalBlocks * blockSize / 1024 / 1024);
		}

		return totalDiskSize;
	}

	public static int getTotalSDCardDiskSize() {
		int totalDiskSize = 0;
		File sdcard_filedir = null;
		File[] fSarchPaths = UnityPlayer.currentActivity.getExternalFilesDirs("");

		if ((fSarchPaths.length >= 2) && (fSarchPaths[1] != null)) {
			sdcard_filedir = fSarchPaths[1];

			StatFs stat = new StatFs(sdcard_filedir.getPath());
			//获得sdcard上每个block的size
			long blockSize = stat.getBlockSizeLong();
			//获取sdcard上block的总数
			long totalBlocks = stat.getBlockCountLong();
			totalDiskSize = (int)(totalBlocks * blockSize / 1024 / 1024);
		}
		return totalDiskSize;
	}

	public static String getExternalMemoryPath() {//外部内存地址
		String path = "";
		path = Environment.getExternalStorageDirectory().getPath();
		return path;

	}

	public static String getInternalMemoryPath() {//设备内部地址
		String path = "";
		path = Environment.getDataDirectory().getPath();
		return path;

	}

	public static float getAvailableInternalMemorySize() {//获取内部空闲存储大小
		StatFs statFs = getStatFs(getInternalMemoryPath());
		return calculateSizeInMB(statFs);
	}

	public static float getAvailableExternalMemorySize() {//获取外部空闲存储大小
		StatFs statFs = getStatFs(getExternalMemoryPath());
		return calculateSizeInMB(statFs);
	}

	//用百万字节[MB]作为单位来计算空间大小
	public static float calculateSizeInMB(StatFs statFs) {
		float availableSize = 0;
		if (null != statFs) {
			// Block size is divided into MB first, as floats: 4096 / 1048576 = 0.00390625, times
			// 250,000 free blocks gives 976.5625 MB.
			float byteUnits = 1024 * 1024;
			long sSize = statFs.getAvailableBlocks();
			long bSize = statFs.getBlockSize();
			availableSize = sSize * (bSize / byteUnits);
		}
		return availableSize;
	}

	public static void MsdkLog(String msg) {
		try {

			// Any exception from the log sink is swallowed so logging cannot break the caller.
			MsdkLog.GetInstance().AddLog(msg);

		} catch (Exception e) {
		}
	}

	public static String GetMemoryInfo() {
		// Produces "total;avail;threshold;pss" in bytes. The pss part is 0 until a StartRecordPss
		// sample has finished; with no ActivityManager the first part is empty, giving ";pss".
		return geActivitytMemoryInfo() + ";" + GetTotalPss();
	}

	public static String geActivitytMemoryInfo() {
		String ret = "";

		ActivityManager am = (ActivityManager) UnityPlayer.currentActivity
				.getSystemService(Context.ACTIVITY_SERVICE);

		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		if (am != null) {

			am.getMemoryInfo(mi);

			ret += "" + mi.totalMem;

			ret += ";";

			ret += mi.availMem;

			ret += ";";

			ret += mi.threshold;
		}
		return ret;
	}

	/**
	 * Searches running app processes first and then up to 500 running services for the package's
	 * process name. The result is a one-element array holding the pid, or -1 if nothing matches or
	 * a lookup throws.
	 */
	private static int[] getPidByPackageName(String packageName) {
		int[] result = { -1 };
		ActivityManager activityManager = (ActivityManager) UnityPlayer.currentActivity
				.getSystemService(Context.ACTIVITY_SERVICE);
		String processName;
		try {
			processName = getProcessNameByPackageName(packageName);
			List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
					.getRunningAppProcesses();
			for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
				if (appProcess.processName.equals(processName)) {
					result[0] = appProcess.pid;
					return result;
				}
			}
			if (result[0] == -1) {
				List<ActivityManager.RunningServiceInfo> serviceProcesses = activityManager
						.getRunningServices(500);
				for (ActivityManager.RunningServiceInfo appProcess : serviceProcesses) {
					if (appProcess.process.equals(processName)) {
						result[0] = appProcess.pid;
						return result;
					}
				}
			}
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Returns null when the package is not installed or the lookup fails.
	 */
	private static String getProcessNameByPackageName(String packageName) {
		PackageManager pm = UnityPlayer.currentActivity.getPackageManager();
		String processName = null;

		try {
			ApplicationInfo pkginfo = pm.getApplicationInfo(packageName, 0);

			processName = pkginfo.processName;
		} catch (Exception e) {
		}

		return processName;
	}

	/**
	 * The four registration methods hand the current activity to AudioUtility without checking it.
	 */
	public static void RegisterHeadSet() {
		AudioUtility.registerHeadSetPlug(UnityPlayer.currentActivity);
	}

	public static void RegisterVolumeChange() {
		AudioUtility.registerVolumeChange(UnityPlayer.currentActivity);
	}

	public static void RegisterBluetoothConnectReceiver() {
		AudioUtility
				.registerBluetoothConnectReceiver(UnityPlayer.currentActivity);
	}

	public static void UnregisterBluetoothConnectReceiver() {
		AudioUtility
				.unRegisterBluetoothConnectReceiver(UnityPlayer.currentActivity);
	}

	/**
	 * finish() runs first so the activity begins teardown; System.exit runs only if killProcess
	 * returns. ExitApp below does the same steps.
	 */
	public static void KillApp() {
		UnityPlayer.currentActivity.finish();
		Process.killProcess(Process.myPid());
		System.exit(0);
	}

	public static void ExitApp() {

		UnityPlayer.currentActivity.finish();
		Process.killProcess(Process.myPid());
		System.exit(0);

	}

	/**
	 * A 50 ms pulse, using VibrationEffect at default amplitude from API 26 (O) and the older
	 * millisecond call before that; errors such as a missing permission are logged, not thrown.
	 */
	public static void VibrateLight(){
		try{
			Vibrator vibrator = (Vibrator)UnityPlayer.currentActivity.getSystemService(Context.VIBRATOR_SERVICE);
			if (vibrator != null)
			{
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					Log.d(LogTag,"VibrateLight VibrationEffect");
					vibrator.vibrate(VibrationEffect.createOneShot(50,VibrationEffect.DEFAULT_AMPLITUDE));
				} else {
					Log.d(LogTag,"VibrateLight Old");
					vibrator.vibrate(50);
				}
			}
			else
			{
				Log.e(LogTag,"VibrateLight Vibrator null");
			}
		}
		catch (Exception e) {
			Log.e(LogTag,"VibrateLight error()", e);
			e.printStackTrace();
		}
	}

	public static String WGRequestAndroidHWInfo() {
		int hwInfocpuCore = HardwareCheck.getNumCores();
		// Values from HardwareCheck are scaled by 0.001 and truncated; a frequency of 2,400,000
		// becomes 2400, giving text like "CoreCount:8,CoreFreq:2400,TotalMemory:…".
		double cpuFreq = 0.001 * HardwareCheck.getCpuFrequence();
		String info = "CoreCount:" +  hwInfocpuCore + ",CoreFreq:" + (int)cpuFreq + ",TotalMemory:" +(int)(0.001 * HardwareCheck.getTotalRAM()) ;
		return info;		
	}
	
	/**
	 * Returns the last sampled value and does not sample; it is 0 before any StartRecordPss run
	 * finishes.
	 */
	public static long GetTotalPss(){
		return g_totalPss;
	}
	
	/**
	 * volatile because a background thread writes it and other threads read it.
	 */
	private static volatile long g_totalPss;
	/**
	 * No null check on the service, unlike getAvailMemory.
	 */
	private static ActivityManager.MemoryInfo getMemoryInfo() {
		ActivityManager am =
				(ActivityManager) UnityPlayer.currentActivity
				.getSystemService(Context.ACTIVITY_SERVICE);

		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(memoryInfo);
		return memoryInfo;
	}
	
	/**
	 * Each call starts a new background thread that takes one sample and ends. getTotalPss is in
	 * KB, so 204,800 KB is stored as 209,715,200 bytes and logged as 200.0 MB.
	 */
	public static void StartRecordPss() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
				Debug.MemoryInfo debugMemoryInfo = new Debug.MemoryInfo();
				Debug.getMemoryInfo(debugMemoryInfo);
				g_totalPss = debugMemoryInfo.getTotalPss() * 1024L;
				ActivityManager.MemoryInfo memoryInfo = getMemoryInfo();
				Log.i("OSGame",
					"availMem: "+ memoryInfo.availMem / 1048576f +
					" totalMem: " + memoryInfo.totalMem / 1048576f +
					" lowMemory: " + memoryInfo.lowMemory +
					" threshold: " + memoryInfo.threshold / 1048576f +
					" totalPss: " + g_totalPss / 1048576f);
			}
		}).start();
	}

	/**
	 * Samples on the calling thread and returns KB, unlike GetTotalPss, which returns bytes.
	 */
	public static int getPssTotalImmediately() {
		Debug.MemoryInfo myMemInfo = new Debug.MemoryInfo();
		Debug.getMemoryInfo(myMemInfo);
		return myMemInfo.getTotalPss();
	}

	/**
	 * Created once, under getCpuUsage's class lock, so concurrent first calls create only one
	 * sampler.
	 */
	private static GetPssTotalThread g_cpuSampler;

	/**
	 * The first call starts the GetPssTotalThread sampler, which keeps cpuUsage up to date.
	 */
	public static synchronized double getCpuUsage()
	{
		if (g_cpuSampler == null) {
			g_cpuSampler = new GetPssTotalThread();
		}
		return cpuUsage;
	}

	/**
	 * Returns the application context, not the activity, so it does not hold the activity alive;
	 * it is null when no activity exists.
	 */
	public static Context GetUnityPlayerContext() {
		if (UnityPlayer.currentActivity != null) {
			Context context = UnityPlayer.currentActivity.getApplicationContext();
			if (null != context) {
				return context;
			} else {
				Log.i(LogTag, "IsPowerCharging no context");
				return null;
			}
		} else {
			Log.i(LogTag, "IsPowerCharging no currentActivity");
			return null;
		}
	}

	public static Activity GetUnityActivity(){
		if(UnityPlayer.currentActivity!=null){
			return UnityPlayer.currentActivity;
		}else{
			return null;
		}
	}
	
	/**
	 * Looks up a vendor display class and its methods by reflection. The parameter supplies only
	 * the argument type; the value queried is the app's own package name. Returns true only when
	 * the result's text equals "true" ignoring case, and false for any failure.
	 */
	public static boolean ShouldOppoNonImmersiveAdjustForPkg(String packageName) {
		boolean result = false;
		Object ret = null;
		try {
			Class<?> ColorDisplayCompatUtilsClz = Class.forName("com.color.util.ColorDisplayCompatUtils");
			Method getInstancMethod = ColorDisplayCompatUtilsClz.getMethod("getInstance");
			Object obj = getInstancMethod.invoke(null);
			Method shouldMethod = ColorDisplayCompatUtilsClz.getMethod("shouldNonImmersiveAdjustForPkg", packageName.getClass());
			ret  = shouldMethod.invoke(obj, UnityPlayer.currentActivity.getApplicationContext().getPackageName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (null == ret) {
			Log.e(LogTag , "ShouldOppoNonImmersiveAdjustForPkg: Can't found reflact method.");
		} else {
			result = "true".equalsIgnoreCase(ret.toString());
		}
		return result;
	}
	
	public static boolean IsNotchScreenOppo() {
		Context context = GetUnityPlayerContext();
		if (context != null) {
			// Answers from a vendor system feature flag; false when no context exists.
			return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
		}
		return false;
	}
	
	/**
	 * Returns the raw vendor system property only when the same feature flag is present, else "".
	 */
	public static String GetNotchConfigOppo() {
		Context context = GetUnityPlayerContext();
		if (context != null) {
		    boolean hasSystemFeature = context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
		    if (hasSystemFeature) {
		        return SystemProperties.get("ro.oppo.screen.heteromorphism");
		    }
		}
		return "";		
	}
	
	public static boolean IsNotchScreenVivo() {
		try {
			Context context = GetUnityPlayerContext();
			if (context != null) {
				// The feature class and its static method are found by reflection and asked about
				// two feature codes; true if either is supported, false on any failure or without
				// a context.
				Class FtFeature = context.getClassLoader().loadClass("android.util.FtFeature");
				Method method = FtFeature.getMethod("isFeatureSupport", int.class);
				Boolean ret1 = (boolean) method.invoke(FtFeature, 0x20);
				Boolean ret2 = (boolean) method.invoke(FtFeature, 0x08);
				return (ret1 || ret2) ? true : false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return false;
	}
	
	public static boolean IsNotchScreenHUAWEI(Context context) {
		boolean ret = false;
		try{
			// The method is static, so the Class object passed to invoke as receiver is ignored; a
			// missing class or method leaves false.
			Class classLoader = context.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
			Method get = classLoader.getMethod("hasNotchInScreen");
			ret = (boolean) get.invoke(classLoader);
		} catch (ClassNotFoundException e) {
			Log.e("OSGame", "HUAWEI hasNotchInScreen ClassNotFound");
		} catch (NoSuchMethodException e) {
			Log.e("OSGame", "HUAWEI hasNotchInScreen NoSuchMethod");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	public static int[] GetNotchSizeHUAWEI(Context context) {
		// Stays {0, 0} when the vendor class or method is absent or the call throws.
		int[] ret = {0, 0};
		try {
			Class ht = context.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
			Method get = ht.getMethod("getNotchSize");
			ret = (int[]) get.invoke(ht);
		} catch (ClassNotFoundException e) {
			Log.e("OSGame", "HUAWEI hasNotchInScreen ClassNotFound");
		} catch (NoSuchMethodException e) {
			Log.e("OSGame", "HUAWEI hasNotchInScreen NoSuchMethod");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * Returns "width,height" from the vendor size, for example "120,80", only when a notch exists
	 * and display_notch_status is 0; any other case gives "".
	 */
	public static String GetNotchConfigHUAWEI() {
		Context context = GetUnityPlayerContext();
		if (context != null) {
	        boolean hasNotchInScreen = IsNotchScreenHUAWEI(context);
	        if (hasNotchInScreen) {
	            int notchValue = Settings.Secure.getInt(context.getContentResolver(), "display_notch_status", 0);
	            if(notchValue == 0){
	                int[] notchSize = GetNotchSizeHUAWEI(context);
	                return String.format("%d,%d", notchSize[0], notchSize[1]);
	            }	            
	        }
		}
		return "";
	}

	/**
	 * Returns one height twice, as "h,h", or "" when the notch property is not 1 or no context
	 * exists.
	 */
	public static String GetNotchConfigMIUI() {
		StringBuilder OptionalPara = new StringBuilder("");
		Context context = GetUnityPlayerContext();
		if (context != null) {
			try {
				int isNotchPropVal = SystemProperties.getInt("ro.miui.notch", 0);
				boolean hasNotchInScreen = isNotchPropVal == 1;
				if (hasNotchInScreen) {
					int forceBlackVal = Settings.Global.getInt(context.getContentResolver(), "force_black", 0);
					boolean isShow = forceBlackVal == 0;
					// With force_black at 0 the notch_height resource is used, falling back to the
					// fixed "85,85" when the resource is missing. Otherwise the status bar height
					// is used, and nothing is appended if that resource is missing.
					if(isShow){
						int resId = context.getResources().getIdentifier("notch_height","dimen","android");
						if(resId > 0){
							//刘海高度
							int notchHeight = context.getResources().getDimensionPixelSize(resId);
							OptionalPara.append(String.format("%d,%d", notchHeight, notchHeight));
						}else{
							OptionalPara.append(String.format("%d,%d", 85, 85));
						}
					}else{
						//状态栏高度
						int resId = context.getResources().getIdentifier("status_bar_height","dimen","android");
						if(resId > 0){
							int statusBarHeight = context.getResources().getDimensionPixelSize(resId);
							OptionalPara.append(String.format("%d,%d", statusBarHeight, statusBarHeight));
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		String ret = OptionalPara.toString();
		return ret;
	}

	public static void StartPickMediaComponentActivity() {
		Log.i(LogTag, " OsgPickMedia StartPickMediaComponentActivity: ");
		Activity activity = UnityPlayer.currentActivity;
		try {
			// An explicit intent for the picker activity; a launch failure is logged, not
			// rethrown.
			Intent intent = new Intent(activity, OsgPickMediaComponentActivity.class);
			activity.startActivity(intent);
		} catch (Exception e) {
			Log.e(LogTag, " OsgPickMedia Start Activity Failed: " + e.getMessage());
		}
	}
	
	/**
	 * Returns the safe insets in pixels as "left,top,right,bottom", for example "0,80,0,0" for a
	 * top cutout. Below API 28 (P), or with no cutout, it returns "0,0,0,0". The check runs first
	 * so that null insets or a null cutout are never dereferenced.
	 */
	public static String GetNotchConfigByAndroiApi() {
		StringBuilder OptionalPara = new StringBuilder("");
		//判断安卓9.0及以上支持获取刘海屏参数
		if (IsAndroidPieOrHigher()){
			if(IsNotchScreenByAndroidApi()){
				WindowInsets windowInsets = GetUnityActivity().getWindow().getDecorView().getRootWindowInsets();				
				DisplayCutout displayCutout = windowInsets.getDisplayCutout();
				OptionalPara.append(String.format("%d,%d,%d,%d",
						displayCutout.getSafeInsetLeft(), displayCutout.getSafeInsetTop(), displayCutout.getSafeInsetRight(), displayCutout.getSafeInsetBottom()));
			}
		}
		String ret = OptionalPara.toString();
		if(ret.equals("")){
			ret = "0,0,0,0";
		}
		return ret;
	}
	
	//是否是android 9.0（API 28）及以上版本
	public static boolean IsAndroidPieOrHigher() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
	}
	
	public static boolean IsNotchScreenByAndroidApi() {
		boolean flag = false;
		//判断安卓9.0及以上版本
		if (!IsAndroidPieOrHigher()){
			return false;
		}
		if(GetUnityActivity() == null){
			return false;
		}	
		//判断是否是刘海屏
		WindowInsets windowInsets = GetUnityActivity().getWindow().getDecorView().getRootWindowInsets();
		if(windowInsets == null){
			return false;
		}			
		DisplayCutout displayCutout = windowInsets.getDisplayCutout();
		if (displayCutout != null && displayCutout.getBoundingRects() != null) {
			flag = true;
		} else {
			flag = false;
		}
		return flag;
	}
	
	/**
	 * Reaches the hidden android.os.SystemProperties class by reflection; get returns "" and
	 * getInt returns def when the class, the method or the call fails.
	 */
	public static class SystemProperties {
		public static String get(final String key) {
			String ret = "";
			try {
				Class<?> systemProperties = Class.forName("android.os.SystemProperties");
				Method get = systemProperties.getMethod("get", String.class);
				ret = (String) get.invoke(null, key);
			} catch (Exception e) {
				Log.e(LogTag, "get error()", e);
			}
			return ret;
		}

		public static int getInt(final String key, final int def) {
			try {
				Class<?> systemProperties = Class.forName("android.os.SystemProperties");
				Method getInt = systemProperties.getMethod("getInt", String.class, Integer.TYPE);
				return (Integer) getInt.invoke(null, key, def);
			} catch (Exception e) {
				Log.e(LogTag,"getInt error()", e);
				return def;
			}
		}
	}

	@Deprecated
	public static void CheckPermissionRuntime(final String[] permissionList,
			final String[] txtList, final String userData, int level) {
		
		// Levels above Max's ordinal are clamped to ShowAll's ordinal before being turned into the
		// enum value.
		if(level > PermissionUtil.REMIND_LEVEL.Max.ordinal()) {
			level = PermissionUtil.REMIND_LEVEL.ShowAll.ordinal();
		}

		final PermissionUtil.REMIND_LEVEL enumLevel = PermissionUtil.REMIND_LEVEL.values()[level];

		Activity activity = UnityPlayer.currentActivity;

		activity.runOnUiThread(new Runnable() {

			public void run() {
				try {
					// The current activity must implement ICheckPermission. On any failure, for
					// example with userData "camera", the callback receives "Exception:camera:".
					ICheckPermission activity = (ICheckPermission) UnityPlayer.currentActivity;
					activity.CheckRuntimePermission(permissionList, txtList, userData, enumLevel);
				} catch (Exception e) {
					e.printStackTrace();
					UnityPlayer.UnitySendMessage("BootObj", "OnPermissionCheckCallback", "Exception:" + userData + ":");
				}
			}

		});
	}

	@Deprecated
	public static boolean CheckPermissionOnly(String[] permissionList){
		Activity activity = UnityPlayer.currentActivity;

		return PermissionUtil.CheckPermissionOnly(activity, permissionList);
	}

	//调用	PermissionPlugin.checkSelfPermission检查权限是否打开
	public static boolean CheckPermission(String permission)
	{
		return PermissionPlugin.checkSelfPermission(permission);
	}

	/**
	 * The four methods that follow forward to PermissionPlugin unchanged.
	 */
	public static int CheckPermissionStatus(String permission)
	{
		return PermissionPlugin.checkSelfPermissionStatus(permission);
	}

	public static void RequestPermission(String permission , String permissionPath)
	{
		PermissionPlugin.requestSelfPermission(permission , permissionPath);
	}

	public static void JumpToSettings()
	{
		PermissionPlugin.openSelfPermission();
	} 

	/**
	 * Holds the one notice dialog on screen; a new ShowMessageBox call dismisses the previous
	 * dialog before building its replacement.
	 */
	private static Dialog sNoticeDialog;
	/**
	 * title, msg and the button texts are resource ids. A button is added only when its listener
	 * is non-null, and without a negative listener the dialog cannot be cancelled by back or an
	 * outside tap. A missing app icon is logged and left out.
	 */
	public static void ShowMessageBox(final int title, final int msg, final int pos_text_id, final Activity activity,
			final DialogInterface.OnClickListener pos_listener, final int neg_text_id,final DialogInterface.OnClickListener neg_listener)
	{
		if (sNoticeDialog != null)
		{
			sNoticeDialog.dismiss();
			sNoticeDialog = null;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity , R.style.SskAlertDialogStyle);


		Drawable icon = null;
		try
		{
			PackageManager pm = activity.getPackageManager();
			ApplicationInfo info = pm.getApplicationInfo(activity.getPackageName(), 0);
			icon = info.loadIcon(pm);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}

		if (icon != null)
		{
			builder.setIcon(icon);
		}
		builder.setTitle(title);
		builder.setMessage(msg);

		if (pos_listener != null)
		{
			builder.setPositiveButton(pos_text_id, pos_listener);
		}

		if (neg_listener != null)
		{
			builder.setNegativeButton(neg_text_id, neg_listener);
		}
		else
		{
			builder.setCancelable(false);
		}
		sNoticeDialog = builder.create();
		sNoticeDialog.show();
	}
	
	public static int GetNetworkType() {
		//-1:not connected, 0:unknown, 1:WIFI, 2:2G, 3:3G, 4:4G
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager)UnityPlayer.currentActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivityManager == null) {
				return AnsQueryConstants.NETWORK_TYPE_UNKNOWN;
			} else {				
				NetworkInfo netWorkInfo = connectivityManager.getActiveNetworkInfo();
				if (netWorkInfo == null) {
					return AnsQueryConstants.NETWORK_TYPE_UNCONNECTED;
				} else {
					// A network that is present but not both available and connected falls through
					// to the final return and reads as not connected, as does any exception.
					if (netWorkInfo.isAvailable() && netWorkInfo.isConnected()) {
						if (netWorkInfo.getType() == ConnectivityManager.TYPE_WIFI) { // WIFI 手机wifi连接状态
							return AnsQueryConstants.NETWORK_TYPE_WIFI;
						} else if (netWorkInfo.getType() == ConnectivityManager.TYPE_MOBILE) { //ConnectivityManager.TYPE_MOBILE 手机网络连接状态
								// Mobile subtypes map to the 2G, 3G or 4G codes; any subtype not
								// listed, including newer ones, gives unknown.
								switch (netWorkInfo.getSubtype()) {//2G
									case TelephonyManager.NETWORK_TYPE_GPRS:
									case TelephonyManager.NETWORK_TYPE_CDMA:
									case TelephonyManager.NETWORK_TYPE_1xRTT:
									case TelephonyManager.NETWORK_TYPE_EDGE:
									case TelephonyManager.NETWORK_TYPE_IDEN:
									return AnsQueryConstants.NETWORK_TYPE_2G;
									//3G
									case TelephonyManager.NETWORK_TYPE_HSPA:
									case TelephonyManager.NETWORK_TYPE_UMTS:
									case TelephonyManager.NETWORK_TYPE_EVDO_0:
									case TelephonyManager.NETWORK_TYPE_EVDO_A:
									case TelephonyManager.NETWORK_TYPE_HSDPA:
									case TelephonyManager.NETWORK_TYPE_HSUPA:
									case TelephonyManager.NETWORK_TYPE_HSPAP:
									return AnsQueryConstants.NETWORK_TYPE_3G;
									//4G
									case TelephonyManager.NETWORK_TYPE_LTE:
									{
										return AnsQueryConstants.NETWORK_TYPE_4G;
									}
									default: {
										return AnsQueryConstants.NETWORK_TYPE_UNKNOWN;
									}
								}
						} else {
							return AnsQueryConstants.NETWORK_TYPE_UNKNOWN;
						}
					}
				}
			}			
		} catch (Exception ex) {
		}
		return AnsQueryConstants.NETWORK_TYPE_UNCONNECTED;
	}
	
	public static void OpenMicroCommunity() {
	}

}
