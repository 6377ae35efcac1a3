/*
 * Packs bytes into little-endian ints, runs the XXTEA rounds over them in place and unpacks the
 * result. Encrypt appends the byte count as an extra word before ciphering, and decrypt reads it
 * back after deciphering to trim the padding. Both return an empty array as it is.
 */
package com.tencent.gamehelper.open.utils;

/**
 * The XXTEA block cipher (corrected block TEA) over byte arrays. The data's length is stored in
 * its last word, so decrypt gives back exactly the bytes that were encrypted. The key is the first
 * 16 bytes of the given key, padded with zeros when shorter.
 */
public class CampXXTEA {
    private static final int DELTA = 0x9E3779B9;

    public static byte[] encrypt(byte[] data, byte[] key) {
        if (data.length == 0) {
            return data;
        }
        // Example: 5 bytes become three words, two of data plus the length 5, so the cipher text
        // is 12 bytes.
        return toBytes(encrypt(toInts(data, true), toInts(fixKey(key), false)), false);
    }

    public static byte[] decrypt(byte[] data, byte[] key) {
        if (data.length == 0) {
            return data;
        }
        return toBytes(decrypt(toInts(data, false), toInts(fixKey(key), false)), true);
    }

    private static int mx(int sum, int y, int z, int p, int e, int[] k) {
        return (((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4))) ^ ((sum ^ y) + (k[(p & 3) ^ e] ^ z));
    }

    private static int[] encrypt(int[] v, int[] k) {
        int n = v.length - 1;
        if (n < 1) {
            return v;
        }
        int z = v[n];
        int y;
        int sum = 0;
        // The number of rounds shrinks as the data grows: for 3 words, q = 6 + 52/3 = 23.
        for (int q = 6 + 52 / (n + 1); q > 0; q--) {
            sum += DELTA;
            int e = (sum >>> 2) & 3;
            int p;
            // Each word is mixed with its right neighbour y and with the left word z that was
            // already updated; the last word then wraps around to v[0].
            for (p = 0; p < n; p++) {
                y = v[p + 1];
                z = v[p] += mx(sum, y, z, p, e, k);
            }
            y = v[0];
            // After the loop p equals n, so the wrap step picks its key word with index n.
            z = v[n] += mx(sum, y, z, p, e, k);
        }
        return v;
    }

    private static int[] decrypt(int[] v, int[] k) {
        int n = v.length - 1;
        if (n < 1) {
            return v;
        }
        int z;
        int y = v[0];
        int q = 6 + 52 / (n + 1);
        // Int overflow wraps. Because DELTA is odd, subtracting it q times brings sum back to 0
        // only after exactly q rounds, the same count that encrypt used.
        int sum = q * DELTA;
        while (sum != 0) {
            int e = (sum >>> 2) & 3;
            int p;
            // Undoes the encrypt steps in reverse order, from the last word down to the first.
            for (p = n; p > 0; p--) {
                z = v[p - 1];
                y = v[p] -= mx(sum, y, z, p, e, k);
            }
            z = v[n];
            y = v[0] -= mx(sum, y, z, p, e, k);
            sum -= DELTA;
        }
        return v;
    }

    private static byte[] fixKey(byte[] key) {
        byte[] fixed = new byte[16];
        System.arraycopy(key, 0, fixed, 0, Math.min(16, key.length));
        return fixed;
    }

    /** Little-endian words; with includeLength the byte count is appended as one more word. */
    private static int[] toInts(byte[] data, boolean includeLength) {
        int n = (data.length + 3) >>> 2;
        int[] result = new int[includeLength ? n + 1 : n];
        for (int i = 0; i < data.length; i++) {
            result[i >>> 2] |= (data[i] & 0xff) << ((i & 3) << 3);
        }
        if (includeLength) {
            result[n] = data.length;
        }
        return result;
    }

    private static byte[] toBytes(int[] data, boolean includeLength) {
        int n = data.length << 2;
        if (includeLength) {
            int m = data[data.length - 1];
            n -= 4;
            // With n bytes in whole data words, the stored length must lie between n-3 and n. For
            // example, 12 bytes leave 8 data bytes, so only a length of 5 to 8 passes; anything
            // else means a different key or damaged input.
            if (m < n - 3 || m > n) {
                throw new IllegalArgumentException("not data of this key");
            }
            n = m;
        }
        byte[] result = new byte[n];
        for (int i = 0; i < n; i++) {
            result[i] = (byte) (data[i >>> 2] >>> ((i & 3) << 3));
        }
        return result;
    }
}
