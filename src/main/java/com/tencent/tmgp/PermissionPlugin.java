/*
 * Wraps the AndroidX permission calls for Unity, which passes permission names and reads back int
 * statuses. requestSelfPermission records one Unity object path and opens the system dialog. The
 * activity must then forward its result to onRequestPermissionsResult, which recomputes each
 * status, sends it to that path and forgets the path.
 */
package com.tencent.tmgp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.unity3d.player.UnityPlayer;

/**
 * Single-permission check, status, request and settings for Unity. The result of a request goes
 * to the Unity object given with it, as "permission:status".
 */
public class PermissionPlugin {
    public static final int REQUEST_CODE = 101;
    public static final int STATUS_GRANTED = 0;
    /** Refused once: asking again shows the system dialog. */
    public static final int STATUS_DENIED = 1;
    /** Never asked, or refused with "don't ask again". */
    public static final int STATUS_NOT_ASKED = 2;

    /**
     * Holds one pending target only: a second request before the first result overwrites it, so
     * the first result goes to the second path.
     */
    private static String sPermissionPath;

    public static boolean checkSelfPermission(String permission) {
        Activity activity = UnityPlayer.currentActivity;
        return activity != null && ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static int checkSelfPermissionStatus(String permission) {
        if (checkSelfPermission(permission)) {
            return STATUS_GRANTED;
        }
        Activity activity = UnityPlayer.currentActivity;
        // With no activity the result is STATUS_NOT_ASKED, the same as when the system would not
        // show a rationale.
        return activity != null && ActivityCompat.shouldShowRequestPermissionRationale(activity, permission) ? STATUS_DENIED : STATUS_NOT_ASKED;
    }

    public static void requestSelfPermission(String permission, String permissionPath) {
        Activity activity = UnityPlayer.currentActivity;
        if (activity == null) {
            return;
        }
        sPermissionPath = permissionPath;
        ActivityCompat.requestPermissions(activity, new String[] { permission }, REQUEST_CODE);
    }

    public static void openSelfPermission() {
        Activity activity = UnityPlayer.currentActivity;
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || sPermissionPath == null) {
            return;
        }
        for (String permission : permissions) {
            // The status is read again rather than taken from grantResults, so a refused "a" that
            // may still be asked goes out as "a:1".
            UnityPlayer.UnitySendMessage(sPermissionPath, "OnPermissionResult", permission + ":" + checkSelfPermissionStatus(permission));
        }
        // Cleared so a later result with the same code is dropped until the next request.
        sPermissionPath = null;
    }
}
