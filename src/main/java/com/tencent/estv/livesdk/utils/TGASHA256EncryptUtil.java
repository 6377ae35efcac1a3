/*
 * Hashes the joined request parts with SHA-256 and returns 64 lowercase hex characters.
 */
package com.tencent.estv.livesdk.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Request signature: lowercase hex SHA-256 of path + query + body + secretKey (null parts as "").
 */
public class TGASHA256EncryptUtil {
    public static String getToken(String path, String query, String body, String secretKey) {
        // The parts are joined without separators, so path "ab" with query "c" gives the same
        // token as "a" with "bc".
        String text = nonNull(path) + nonNull(query) + nonNull(body) + nonNull(secretKey);
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    private static String nonNull(String text) {
        return text == null ? "" : text;
    }
}
