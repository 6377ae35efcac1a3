package com.mediatek.magtlicense;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES helpers of the license code.
 */
public class AesEncryptor {
    /** AES/CBC/PKCS5Padding of data with the key and 16-byte IV. */
    public static byte[] encrypt(SecretKey key, byte[] iv, byte[] data) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
        return cipher.doFinal(data);
    }

    /**
     * The client code's 4 big-endian bytes under AES/ECB/PKCS5Padding, keyed with the MD5 of the
     * service's interface name: a fixed, reproducible form of the code for the license digest.
     */
    public static byte[] encrypt(int code) throws GeneralSecurityException {
        byte[] key = MessageDigest.getInstance("MD5").digest("com.mediatek.magt.IMagtService".getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        return cipher.doFinal(ByteBuffer.allocate(4).putInt(code).array());
    }
}
