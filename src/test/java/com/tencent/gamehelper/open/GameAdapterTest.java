/*
 * Drives the game-side adapter of the community open SDK on a simulated device. Each test installs
 * or leaves out the community app and a browser in the shadow package manager, then calls
 * GameAdapter. It reads back the started intent, the result codes sent to Unity's Canvas object
 * and the report events. setUp gives every test the same start: empty message and event logs, a
 * fresh MainActivity, a new CampOpenAPI, appId "app1" and a config. The sign, oaid, uid and disk
 * size in that config later appear inside the encrypted data. getNextStartedActivity takes each
 * started intent off Robolectric's queue, so every test reads its own starts in order.
 */
package com.tencent.gamehelper.open;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;

import com.tencent.beacon.event.open.BeaconReport;
import com.tencent.gamehelper.open.utils.QueryParamsUtils;
import com.tencent.tmgp.UnityMessages;
import com.tencent.tmgp.osgame.MainActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameAdapterTest {
    private static final String SCHEMA = "smobagamehelper://camp/page";
    private Application app;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // each test is a new device with new folders: drop the provider's roots of the last one
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        UnityMessages.clear();
        BeaconReport.getInstance().events.clear();
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A new instance per test, so nothing held by the last test's API object carries over.
        CampOpenAPI.instance = new CampOpenAPI();
        GameAdapter.init("app1");
        // These values come back decrypted from ca_data: sign as ca_sub1, oaid as ca_sub2, uid as
        // ca_sub3 and gameDiskSize as ext.game_disk_size.
        GameAdapter.setConfig("{\"sign\":\"s1\",\"oaid\":\"o1\",\"uid\":\"u1\",\"gameDiskSize\":\"3G\"}");
    }

    /** Installs the community app in the device's package manager, with its SDK version meta-data. */
    public static void installCommunityApp(Application app, Integer sdkVersion) {
        PackageInfo info = new PackageInfo();
        info.packageName = CampOpenAPI.CAMP_PACKAGE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = CampOpenAPI.CAMP_PACKAGE;
        // With a null version metaData stays null, the app-without-version case; the tests below
        // treat that and 0 as unsupported, and 1 or 3 as enough to share.
        if (sdkVersion != null) {
            info.applicationInfo.metaData = new Bundle();
            info.applicationInfo.metaData.putInt(CampOpenAPI.CAMP_META_VERSION, sdkVersion);
        }
        // Installing again under the same package name replaces the earlier entry, which lets the
        // version test swap versions in place.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Installs a browser that opens https links. */
    static void installBrowser(Application app) {
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        // Implicit view starts carry CATEGORY_DEFAULT, so the filter must list it for the browser
        // to match an https redirect.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, filter);
    }

    /**
     * Returns the code field of every onCampMessage payload sent to Canvas, in call order; each
     * payload must be a JSON object with an integer code.
     */
    private List<Integer> codes() throws Exception {
        List<Integer> codes = new ArrayList<>();
        for (String ret : UnityMessages.args("Canvas", "onCampMessage")) {
            codes.add(new JSONObject(ret).getInt("code"));
        }
        return codes;
    }

    @Test
    public void openCampStartsTheAppWithTheEncryptedConfig() throws Exception {
        installCommunityApp(app, 1);
        assertTrue(GameAdapter.isCampInstall());
        // With the app present, openCamp starts ACTION_VIEW on the schema itself, with the ca_
        // parameters appended as a query.
        GameAdapter.openCamp(SCHEMA, "lobby", null);
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        Uri uri = view.getData();
        assertTrue(view.getDataString().startsWith(SCHEMA + "?"));
        assertEquals("app1", uri.getQueryParameter("ca_appId"));
        assertEquals("lobby", uri.getQueryParameter("ca_scene"));
        // No channel was passed, yet the parameter is still written, with no value.
        assertEquals("", uri.getQueryParameter("ca_channel"));
        // The one-argument decryptData takes the whole URI; it succeeds here, where ca_appId and
        // the other query fields sit beside ca_data, unlike the bare ca_data URI in
        // OpenSdkUtilsTest.
        JSONObject data = new JSONObject(QueryParamsUtils.decryptData(view.getDataString()));
        assertEquals("s1", data.getString("ca_sub1"));
        assertEquals("o1", data.getString("ca_sub2"));
        assertEquals("u1", data.getString("ca_sub3"));
        assertEquals(1, data.getJSONObject("ext").getInt("install_camp"));
        assertEquals("3G", data.getJSONObject("ext").getString("game_disk_size"));
        // One code 0 reaches Unity, and one open-camp event records schema, install flag and
        // scene.
        assertEquals(List.of(0), codes());
        assertEquals(List.of(Reporter.EVENT_OPEN_CAMP + " {schema=" + SCHEMA + ", install_camp=1, scene=lobby}"), BeaconReport.getInstance().events);
    }

    @Test
    public void withoutTheAppTheRedirectPageOpensInABrowserOrTheHandler() throws Exception {
        // Only a browser is installed and no community app, so openCamp falls back to a redirect
        // page.
        installBrowser(app);
        GameAdapter.openCamp(SCHEMA, "lobby", null);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        // The redirect is wrapped in a chooser; the view intent inside it carries the original
        // schema as ca_schema and install_camp=0 in the encrypted data.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri redirect = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData();
        assertEquals(SCHEMA, redirect.getQueryParameter("ca_schema"));
        assertEquals(0, new JSONObject(QueryParamsUtils.decryptData(redirect.toString())).getJSONObject("ext").getInt("install_camp"));

        List<String> opened = new ArrayList<>();
        // When a handler is given, the redirect URL goes to it as a string and nothing is started;
        // the call still reports code 0.
        GameAdapter.openCamp(SCHEMA, "lobby", opened::add);
        assertTrue(opened.get(0).contains("ca_schema="));
        assertEquals(List.of(0, 0), codes());
    }

    @Test
    public void openCampRejectsBadCalls() throws Exception {
        GameAdapter.openCamp(SCHEMA, "lobby", null);
        GameAdapter.openCamp("https://other.example/page", "lobby", null);
        GameAdapter.openCamp("", "lobby", null);
        GameAdapter.init(null);
        GameAdapter.openCamp(SCHEMA, "lobby", null);
        // The first three calls fail with -7: no app and no browser, a schema from another host,
        // an empty schema. The last fails with -1, because init(null) leaves no appId.
        assertEquals("no browser, a foreign schema, an empty schema, no appId", List.of(-7, -7, -7, -1), codes());
    }

    /**
     * NO_WRAP keeps the Base64 text on one line, with no newline inside the JSON string.
     */
    private static String base64(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    @Test
    public void sendMessageSharesTheImageThroughTheFileProvider() throws Exception {
        installCommunityApp(app, 3);
        assertTrue(GameAdapter.isCampVersionSupport());
        // thumbData comes back decoded into the message bytes. imageData is decoded into a temp
        // file in the cache's CampShare folder and passed as a content URI of the game's
        // FileProvider authority.
        GameAdapter.sendMessage(new JSONObject().put("type", CampMessageType.TYPE_IMAGE).put("scene", 2).put("title", "t").put("description", "d")
                .put("thumb", "th").put("thumbData", base64("thumb")).put("imageData", base64("png")).put("extra", "{\"k\":\"v\"}").toString());
        Intent share = shadowOf(app).getNextStartedActivity();
        // The share is an explicit intent to the app's entry class, carrying the sender's package
        // name and a serializable CampMessage.
        assertEquals(new ComponentName(CampOpenAPI.CAMP_PACKAGE, CampOpenAPI.CAMP_ENTRY_CLASS), share.getComponent());
        assertEquals(app.getPackageName(), share.getStringExtra(CampOpenAPI.EXTRA_PACKAGE));
        CampMessage message = (CampMessage) share.getSerializableExtra(CampOpenAPI.EXTRA_DATA);
        assertEquals(CampMessageType.TYPE_IMAGE, message.type);
        assertEquals(2, message.scene);
        assertEquals("t", message.title);
        assertEquals("d", message.description);
        assertArrayEquals("thumb".getBytes(StandardCharsets.UTF_8), message.thumbData);
        assertTrue(message.uri, message.uri.startsWith("content://com.tencent.tmgp.osgame.CAMP_OPEN_SDK_PROVIDER/CampShare/temp_"));
        File saved = new File(activity.getCacheDir(), "CampShare/" + Uri.parse(message.uri).getLastPathSegment());
        assertEquals("png", new String(java.nio.file.Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
        JSONObject extra = new JSONObject(message.extra);
        assertEquals("v", extra.getString("k"));
        // The extra JSON keeps its own keys and gains the SDK meta-version key.
        assertEquals("1.0.2025120500", extra.getString(CampOpenAPI.CAMP_META_VERSION));
    }

    @Test
    public void sharedFileOutsideTheCacheIsCopiedAndPlainExtraIsWrapped() throws Exception {
        installCommunityApp(app, 1);
        // A file under filesDir lies outside the share folder. sendMessage copies it into
        // cache/CampShare under its own name before building the URI; the 3000 bytes check that
        // the whole file was copied.
        File outside = new File(activity.getFilesDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(outside)) {
            out.write(new byte[3000]);
        }
        GameAdapter.sendMessage(new JSONObject().put("type", CampMessageType.TYPE_IMAGE).put("path", outside.getPath()).put("extra", "plain").toString());
        CampMessage message = (CampMessage) shadowOf(app).getNextStartedActivity().getSerializableExtra(CampOpenAPI.EXTRA_DATA);
        assertEquals("content://com.tencent.tmgp.osgame.CAMP_OPEN_SDK_PROVIDER/CampShare/shot.png", message.uri);
        assertEquals(3000, new File(activity.getCacheDir(), "CampShare/shot.png").length());
        // Extra text that is not JSON is wrapped as an object under extraStr.
        assertEquals("plain", new JSONObject(message.extra).getString("extraStr"));

        // A path that does not exist still starts the share, only with a null uri.
        GameAdapter.sendMessage(new JSONObject().put("path", "/no/such.png").toString());
        assertNull(((CampMessage) shadowOf(app).getNextStartedActivity().getSerializableExtra(CampOpenAPI.EXTRA_DATA)).uri);
    }

    @Test
    public void sendMessageNeedsTheAppAndItsSdkVersion() throws Exception {
        GameAdapter.sendMessage("{}");
        // Without the app, sendMessage opens the camp instead, and with no browser that fails with
        // -7.
        assertEquals("without the app it opens the camp instead, and no browser is here", List.of(-7), codes());
        installCommunityApp(app, 0);
        assertFalse("version too low", GameAdapter.isCampVersionSupport());
        installCommunityApp(app, null);
        assertFalse(GameAdapter.isCampVersionSupport());
        // With an unsupported version the share is refused with -4 and nothing starts. The last
        // event is a share end with success 0 and that error code.
        GameAdapter.sendMessage("{}");
        assertEquals(List.of(-7, -4), codes());
        assertNull(shadowOf(app).getNextStartedActivity());
        List<String> events = BeaconReport.getInstance().events;
        assertEquals(Reporter.EVENT_SHARE_END + " {success=0, error_code=-4}", events.get(events.size() - 1));
    }
}
