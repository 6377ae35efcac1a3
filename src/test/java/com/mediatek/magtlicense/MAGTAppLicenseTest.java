/*
 * Installs three packages into Robolectric's package manager and checks MAGTAppLicense against
 * them: case-insensitive substring search, the JSON list a search fills, and the layout of a
 * license request. The request's "data" is Base64 of two big-endian ints, the RSA block length and
 * the content length, followed by that many bytes.
 */
package com.mediatek.magtlicense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import com.mediatek.magt.MAGTInitProvider;
import com.tencent.tmgp.osgame.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MAGTAppLicenseTest {
    private static void install(Application app, String name) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        // Each package gets its own certificate, varied by the low 16 bits of its name's hash.
        info.signatures = new Signature[] {new Signature("30820122" + Integer.toHexString(name.hashCode() & 0xffff))};
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void licenseRequestsCarryTheRsaBlockAndTheAesContent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(MainActivity.class).setup();
        Robolectric.setupContentProvider(MAGTInitProvider.class, "com.tencent.tmgp.osgame.MAGTInitProvider");
        install(app, "com.example.racer.game");
        install(app, "com.example.racer.tools");
        install(app, "com.example.chess");
        MAGTAppLicense license = new MAGTAppLicense();
        // Empty before any search.
        assertEquals("", license.getJsonPackageNameList());

        // A single match returns the full package name.
        assertEquals("com.example.racer.game", license.searchPackage("RACER.game"));
        // With two matches the return value goes unused, but both names go into the JSON list.
        license.searchPackage("racer");
        JSONArray names = new JSONArray(license.getJsonPackageNameList());
        assertEquals(2, names.length());
        assertTrue(names.toString().contains("com.example.racer.tools"));

        JSONObject request = new JSONObject(license.requestAppLicense("com.example.chess", "cb-1"));
        assertEquals("cb-1", request.getString("request"));
        ByteBuffer data = ByteBuffer.wrap(Base64.decode(request.getString("data"), Base64.DEFAULT));
        int rsaLength = data.getInt();
        int contentLength = data.getInt();
        assertEquals(256, rsaLength);
        byte[] certificate = app.getPackageManager().getPackageInfo("com.example.chess", PackageManager.GET_SIGNATURES).signatures[0].toByteArray();
        Map<String, String> fields = new HashMap<>();
        fields.put("name", "com.example.chess");
        fields.put("signature", Base64.encodeToString(certificate, Base64.NO_WRAP));
        fields.put("md5", Base64.encodeToString(MessageDigest.getInstance("MD5").digest(certificate), Base64.NO_WRAP));
        int jsonLength = new JSONObject(fields).toString().getBytes().length;
        // For example, a 100-byte JSON pads to (6 + 1) × 16 = 112 bytes, and a 96-byte one still
        // gains a full block and also becomes 112.
        assertEquals("the package's JSON with its PKCS#5 padding", (jsonLength / 16 + 1) * 16, contentLength);
        assertEquals(8 + rsaLength + contentLength, data.capacity());
        // Two loads of the same package do not give equal output.
        assertTrue(!license.LoadPackageData("com.example.chess").equals(license.LoadPackageData("com.example.chess")));

        // An unknown package yields an empty string instead of JSON.
        assertEquals("", license.requestAppLicense("com.example.none", "cb-2"));
    }
}
