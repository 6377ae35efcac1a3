/*
 * Builds an encrypted license-request payload that describes an installed app's signing
 * certificate. searchPackage finds installed packages whose names contain a search string and
 * caches the first match in packageName and packageInfo. LoadPackageData reuses that cached entry
 * when it is asked for the same name, and otherwise looks the package up itself. It encrypts a
 * JSON object of name, certificate and certificate MD5 with a fresh AES key, then encrypts that
 * key and its IV with the embedded RSA public key. requestAppLicense wraps the result with a
 * caller-supplied request id.
 */
package com.mediatek.magtlicense;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Log;

import com.mediatek.magt.MAGTInitProvider;

import java.nio.ByteBuffer;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.json.JSONArray;
import org.json.JSONObject;

public class MAGTAppLicense {
    public String packageName;
    public PackageInfo packageInfo;
    public ArrayList<PackageInfo> matchedPackages;
    public JSONArray packageNameList;
    /**
     * Filled by the first successful getInstalledPackages call and never refreshed, so it is
     * shared by all instances and later installs are not seen.
     */
    public static List installedPackages;

    /**
     * Stays null if decoding or parsing the key fails, because the static block only prints the
     * exception.
     */
    public static final PublicKey publicKey;

    static {
        PublicKey key = null;
        String stringKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA4e2SOyQ16uDFh5Gxsufd\n" +
                "73uzS0Y9Ji42Bb8AjKD0YfOngCsru8P/XnwQmxlarUVGEVtQz0rL8BWKdVOGoMUZ\n" +
                "kNXOok0mLQvLU1UuOQdJbj8nVpod58H0aNf9ueJHF+Quu+JC1t6mYglSrY2FXU0i\n" +
                "n6NMjXEh3DXh8n0IjjXYPkWLIhMXg08r9h3DDhknpSFRoQH4Nz4/l5BE14o/bOCZ\n" +
                "DQ7p88PeIBlvoUnSp8skazfxocKHxJSN4Fp32UmSpgMqRpC+hpJdl9XyhCvSw+/6\n" +
                "tjkSQyzn2MCaU71hAXP91CUKZ4zA194jNIU4wUhLcElNP82qnO4IXDsdJFp1n9hp\n" +
                "0QIDAQAB";

        // The decoder skips the embedded line breaks; the bytes are an X.509 public key encoding,
        // as X509EncodedKeySpec expects.
        byte[] pubKey = Base64.decode(stringKey, Base64.DEFAULT);
        KeyFactory factory;
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(pubKey);
        try {
            factory = KeyFactory.getInstance("RSA");
            key = factory.generatePublic(keySpec);
        } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
            e.printStackTrace();
        }
        publicKey = key;
    }

    /**
     * Returns null without a PackageManager and throws NameNotFoundException for an unknown name.
     * Any failure in hashing, encryption or JSON building yields an empty string.
     */
    public String LoadPackageData(String pkgName) throws PackageManager.NameNotFoundException {
        byte[] certificate = null;

        if (MAGTInitProvider.packageManager == null) {
            return null;
        }

        Map<String, String> map = new HashMap<String, String>();

        // Reuses the entry cached by searchPackage or an earlier call; those entries were fetched
        // with GET_SIGNATURES, so their signatures are filled. Only the first signature is used.
        if (pkgName.equals(packageName)) {
            Signature psigs[] = packageInfo.signatures;
            certificate = psigs[0].toByteArray();
        } else {
            // Replaces the cache, so the next call for the same name takes the branch above.
            this.packageInfo = MAGTInitProvider.packageManager.getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
            if (packageInfo != null) {
                packageName = packageInfo.packageName;
                Signature psigs[] = packageInfo.signatures;
                certificate = psigs[0].toByteArray();
            }
        }

        try {
            String jsonString;
            // Without a certificate the JSON holds only 128 random bytes under "dummy", so an
            // encrypted blob is still produced.
            if (certificate != null) {
                MessageDigest md = MessageDigest.getInstance("MD5");
                String name = pkgName;
                String signature = Base64.encodeToString(certificate, Base64.NO_WRAP);
                String md5 = Base64.encodeToString(md.digest(certificate), Base64.NO_WRAP);
                map.put("name", name);
                map.put("signature", signature);
                map.put("md5", md5);
                jsonString = new JSONObject(map).toString();
            } else {
                // dummy
                byte[] dum = new byte[128];
                new Random().nextBytes(dum);
                String dummy = Base64.encodeToString(dum, Base64.NO_WRAP);
                map.put("dummy", dummy);
                jsonString = new JSONObject(map).toString();
            }

            // Each call makes a new 256-bit AES key and a random 16-byte IV, so equal inputs give
            // different outputs.
            byte[] iv = new byte[16];
            KeyGenerator keygen = KeyGenerator.getInstance("AES");
            keygen.init(256, new SecureRandom());
            SecretKey aesKey = keygen.generateKey();
            SecureRandom random = new SecureRandom();
            random.nextBytes(iv);
            byte[] content = AesEncryptor.encrypt(aesKey, iv, jsonString.getBytes());

            // Key block: a 4-byte big-endian key length, the key bytes, then the IV. For a 256-bit
            // key that is 4 + 32 + 16 = 52 bytes.
            ByteBuffer byteC = ByteBuffer.allocate(16 + aesKey.getEncoded().length + 4);
            byteC.putInt(aesKey.getEncoded().length);
            byteC.put(aesKey.getEncoded());
            byteC.put(iv);
            byte[] rsa = byteC.array();

            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            byte[] encryptKey = cipher.doFinal(rsa);
            // Layout: encrypted key length, content length, encrypted key, content. For example, a
            // 256-byte RSA output and 80-byte content give 8 + 256 + 80 = 344 bytes. DEFAULT
            // encoding may add line breaks.
            ByteBuffer byteR = ByteBuffer.allocate(8 + content.length + encryptKey.length);
            byteR.putInt(encryptKey.length);
            byteR.putInt(content.length);
            byteR.put(encryptKey);
            byteR.put(content);
            return Base64.encodeToString(byteR.array(), Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Matching is case-insensitive by substring: "Game" matches "com.example.gamestore". The first
     * match in list order is picked. With no match, the previous packageName is returned, which
     * may be null.
     */
    public String searchPackage(String pkgName) {
        if (installedPackages == null && MAGTInitProvider.packageManager != null) {
            installedPackages = MAGTInitProvider.packageManager.getInstalledPackages(PackageManager.GET_SIGNATURES);
        }
        if (installedPackages == null) {
            return "";
        }
        Log.d("MAGTAppLicense", String.format("collect %d packages...finding %s", installedPackages.size(), pkgName));
        if (matchedPackages == null) {
            matchedPackages = new ArrayList<PackageInfo>();
        }
        matchedPackages.clear();
        JSONArray array = new JSONArray();
        Iterator<PackageInfo> iterator = installedPackages.iterator();

        String pkg = pkgName.toLowerCase();

        while (iterator.hasNext()) {
            PackageInfo pi = iterator.next();
            if (pi.packageName.toLowerCase().contains(pkg)) {
                matchedPackages.add(pi);
                array.put(pi.packageName);
            }
        }

        // Replaced on every search, with an empty array when nothing matches.
        this.packageNameList = array;

        if (matchedPackages.size() >= 1) {
            this.packageInfo = matchedPackages.get(0);
            this.packageName = packageInfo.packageName;
        }

        Log.d("MAGTAppLicense", String.format("pick %s, matched lists: %s", this.packageName, this.packageNameList));

        return this.packageName;
    }

    /**
     * Before any search packageNameList is null; the resulting exception is caught and "" is
     * returned.
     */
    public String getJsonPackageNameList() {
        String jsonString = "";
        try {
            jsonString = this.packageNameList.toString(2);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return jsonString;
    }

    /**
     * Produces {"request": callbackId, "data": payload}. The parameter shadows the packageName
     * field. A NameNotFoundException from LoadPackageData is caught, leaving "".
     */
    public String requestAppLicense(String packageName, String callbackId) {
        String json = "";
        try {
            String data = LoadPackageData(packageName);
            Map<String, String> map = new HashMap<String, String>();
            map.put("request", callbackId);
            map.put("data", data);
            json = JSONObject.wrap(map)
                    .toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return json;
    }
}
