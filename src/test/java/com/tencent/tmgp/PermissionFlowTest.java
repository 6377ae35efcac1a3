/*
 * Drives GameUtility's permission checks against a real MainActivity in Robolectric and asserts
 * what is sent to Unity. The runtime check shows a dialog, requests the permissions with code 100
 * when its positive button is pressed, and reports one outcome to
 * BootObj.OnPermissionCheckCallback as status, user data and each permission followed by a
 * semicolon. The remind level, a REMIND_LEVEL ordinal, decides whether a refusal brings another
 * dialog or is reported at once.
 */
package com.tencent.tmgp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.talverix.utility.PermissionUtil;
import com.tencent.tmgp.osgame.MainActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionFlowTest {
    private static final String CAMERA = Manifest.permission.CAMERA;
    private static final String[] ASKED = {CAMERA};
    private MainActivity activity;

    @Before
    public void setUp() {
        // Unity messages sit in a static list that outlives each test, so it is emptied first;
        // otherwise earlier tests' answers would show up in answers().
        UnityMessages.clear();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private List<String> answers() {
        return UnityMessages.args("BootObj", "OnPermissionCheckCallback");
    }

    private AlertDialog clickDialog(String expectedTitle) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(expectedTitle, shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The button's click reaches its listener through the main looper, so idling it runs the
        // listener, for example the permission request, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /**
     * Runs the flow to the agree dialog, lets it request, and answers the request with a refusal,
     * on a new activity (the platform holds one permission request at a time).
     */
    private void refuseOnce(int level) {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GameUtility.CheckPermissionRuntime(ASKED, null, "u", level);
        clickDialog("Permission needed");
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(100, request.requestCode);
        assertEquals(Arrays.asList(ASKED), Arrays.asList(request.requestedPermissions));
        // Robolectric grants nothing on request, so the test plays the system: -1 is
        // PackageManager.PERMISSION_DENIED. With no rationale set, which is the default, this
        // refusal counts as never-ask-again.
        activity.onRequestPermissionsResult(100, ASKED, new int[] {-1});
    }

    @Test
    public void runtimeCheckAsksRequestsAndAnswersUnity() {
        GameUtility.CheckPermissionRuntime(ASKED, null, "order7", PermissionUtil.REMIND_LEVEL.ShowAll.ordinal());
        clickDialog("Permission needed");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        activity.onRequestPermissionsResult(100, ASKED, new int[] {0});
        assertEquals(Arrays.asList("Succeed:order7:android.permission.CAMERA;"), answers());
    }

    @Test
    public void grantedPermissionsAnswerAtOnce() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        // With the permission already held, level 9 and null user data still give an immediate
        // Succeed with an empty field between the colons, and no dialog is shown.
        GameUtility.CheckPermissionRuntime(ASKED, null, null, 9);
        assertEquals(Arrays.asList("Succeed::android.permission.CAMERA;"), answers());
        assertNull(ShadowAlertDialog.getLatestDialog());
        assertTrue(GameUtility.CheckPermissionOnly(ASKED));
    }

    @Test
    public void neverAskAgainGoesToSettingsOnlyFromShowAll() {
        refuseOnce(PermissionUtil.REMIND_LEVEL.ShowAll.ordinal());
        // After a never-ask-again refusal at ShowAll, a second dialog offers the settings screen;
        // its button opens the app-details settings for this package and reports GotoSetting.
        clickDialog("Open settings");
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
        assertEquals(Arrays.asList("GotoSetting:u:android.permission.CAMERA;"), answers());

        UnityMessages.clear();
        refuseOnce(PermissionUtil.REMIND_LEVEL.ShowMustOnly.ordinal());
        assertEquals(Arrays.asList("DontRemind:u:android.permission.CAMERA;"), answers());
    }

    @Test
    public void refusalRetriesFromShowMustOnlyAndIsReportedBelow() {
        // With a rationale to show, a refusal is an ordinary refusal; it is set on the
        // application's package manager, so it still holds for the new activities that refuseOnce
        // builds.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        assertFalse(GameUtility.CheckPermissionOnly(ASKED));
        refuseOnce(PermissionUtil.REMIND_LEVEL.ShowMustOnly.ordinal());
        clickDialog("Permission required");
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertTrue(answers().isEmpty());

        // At ShowNeedAgreeOnly the refusal is reported at once as Refuse; the retry request above
        // is never answered, so this is the only message.
        refuseOnce(PermissionUtil.REMIND_LEVEL.ShowNeedAgreeOnly.ordinal());
        assertEquals(Arrays.asList("Refuse:u:android.permission.CAMERA;"), answers());
    }

    @Test
    public void textsFromUnityReplaceTheResourcesWhenAllTenAreGiven() {
        // With ten strings the first becomes the agree dialog's title; a shorter array (here one
        // string) falls back to the resource texts.
        String[] texts = {"T1", "M1", "T2", "M2", "T3", "M3", "OK", "Quit", "Again", "Go"};
        GameUtility.CheckPermissionRuntime(ASKED, texts, "u", 2);
        clickDialog("T1");
        GameUtility.CheckPermissionRuntime(ASKED, new String[] {"short"}, "u", 2);
        clickDialog("Permission needed");
    }

    @Test
    public void activityWithoutTheCheckAnswersException() {
        // A plain Activity lacks MainActivity's permission handling, so the check reports
        // Exception with the user data and an empty permission list.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        GameUtility.CheckPermissionRuntime(ASKED, null, "u9", 0);
        assertEquals(Arrays.asList("Exception:u9:"), answers());
    }

    @Test
    public void singlePermissionPluginChecksRequestsAndOpensSettings() {
        assertFalse(GameUtility.CheckPermission(CAMERA));
        assertEquals(PermissionPlugin.STATUS_NOT_ASKED, GameUtility.CheckPermissionStatus(CAMERA));
        GameUtility.RequestPermission(CAMERA, "UI/Permission");
        assertEquals(PermissionPlugin.REQUEST_CODE, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        activity.onRequestPermissionsResult(PermissionPlugin.REQUEST_CODE, ASKED, new int[] {0});
        assertEquals(Arrays.asList("android.permission.CAMERA:0"), UnityMessages.args("UI/Permission", "OnPermissionResult"));
        assertTrue(GameUtility.CheckPermission(CAMERA));

        GameUtility.JumpToSettings();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        GameUtility.GetStoragePermission();
        ShadowActivity.PermissionsRequest storage = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, storage.requestCode);
        assertEquals(2, storage.requestedPermissions.length);
    }
}
