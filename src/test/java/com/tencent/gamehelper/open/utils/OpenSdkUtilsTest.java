/*
 * Checks the helpers behind the encrypted query data. It covers the XXTEA cipher round trip, the
 * appId-and-time key that encryptData and decryptData share, and how UrlUtil.concatParams merges
 * parameters into a URL under each keep strategy.
 */
package com.tencent.gamehelper.open.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OpenSdkUtilsTest {
    @Test
    public void xxteaRoundTripsAnyLengthAndNeedsTheKey() {
        // The key is the MD5 hex text of appId followed by a number, as the next test builds it,
        // used as raw UTF-8 bytes.
        byte[] key = CampMd5Util.getMD5("app142").getBytes(StandardCharsets.UTF_8);
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", CampMd5Util.getMD5(""));
        // Lengths of 1, 4 and 26 bytes, plus multi-byte UTF-8, mix sizes that are and are not
        // multiples of four bytes.
        for (String text : new String[] {"a", "abcd", "{\"ca_sub1\":\"漢字\"}", "0123456789abcdef0123456789"}) {
            byte[] plain = text.getBytes(StandardCharsets.UTF_8);
            byte[] sealed = CampXXTEA.encrypt(plain, key);
            // ISO-8859-1 maps each byte to one char, so a plain copy of the text inside the output
            // would show.
            assertFalse(new String(sealed, StandardCharsets.ISO_8859_1).contains(text));
            assertArrayEquals(plain, CampXXTEA.decrypt(sealed, key));
        }
    }

    @Test
    public void dataIsSealedWithAKeyFromAppIdAndTime() {
        // The number is the time modulo 100: 1700000000123 % 100 = 23, so the key is the MD5 of
        // "app123".
        byte[] key = CampMd5Util.getMD5("app1" + (1700000000123L % 100)).getBytes(StandardCharsets.UTF_8);
        String data = QueryParamsUtils.encryptData("{\"x\":1}", key);
        assertEquals("{\"x\":1}", QueryParamsUtils.decryptData(data, "app1", "1700000000123"));
        // A time ending in 023 also gives 23 and decrypts. One ending in 124 gives 24, and another
        // appId gives another key, so both return null.
        assertEquals("{\"x\":1}", QueryParamsUtils.decryptData(data, "app1", "1700000000023"));
        assertNull(QueryParamsUtils.decryptData(data, "app1", "1700000000124"));
        assertNull(QueryParamsUtils.decryptData(data, "app2", "1700000000123"));
        // With only ca_data in the URI and no appId or time beside it, the one-argument form
        // returns null.
        assertNull(QueryParamsUtils.decryptData("smobagamehelper://x?ca_data=" + data));
    }

    @Test
    public void concatParamsKeepsValuesAsTheStrategySays() {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("a", 2);
        params.put("c", "new");
        String url = "https://h.example/p?a=1&b=x";
        // The URL already has a=1. KEEP_NEW replaces it with 2, KEEP_OLD keeps 1, and KEEP_ALL
        // keeps both with the old first. b stays as it was, and c is appended in every case.
        assertEquals("https://h.example/p?a=2&b=x&c=new", UrlUtil.concatParams(url, params, UrlUtil.KEEP_NEW));
        assertEquals("https://h.example/p?a=1&b=x&c=new", UrlUtil.concatParams(url, params, UrlUtil.KEEP_OLD));
        assertEquals("https://h.example/p?a=1&a=2&b=x&c=new", UrlUtil.concatParams(url, params, UrlUtil.KEEP_ALL));
    }
}
