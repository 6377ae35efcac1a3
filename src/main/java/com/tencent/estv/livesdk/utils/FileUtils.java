/*
 * Copies a stream to a file, extracts one zip entry, reads a whole file and computes an MD5, all
 * with 8 KB buffers. copyFileFormZip builds on writeFileFromIS to do its writing.
 */
package com.tencent.estv.livesdk.utils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FileUtils {
    /**
     * Closes each non-null argument and swallows IOException, so one failing close does not stop
     * the rest.
     */
    public static void closeIO(Closeable... closeables) {
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException ignored) {
                    // nothing left to do with it
                }
            }
        }
    }

    /** Copies the stream into file (appending or not); false when it could not be written. */
    public static boolean writeFileFromIS(File file, InputStream is, boolean append) {
        // A null stream fails at once, without creating the file or its folders.
        if (is == null) {
            return false;
        }
        File parent = file.getParentFile();
        if (parent != null) {
            // The mkdirs result is not checked; if the folders cannot be made, FileOutputStream
            // throws and the method returns false.
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file, append)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = is.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            // The input stream is not closed here; it stays with the caller.
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Copies one entry of the zip into destDir under its own name. */
    public static void copyFileFormZip(File zip, String entryName, File destDir) throws IOException {
        try (ZipFile zipFile = new ZipFile(zip)) {
            ZipEntry entry = zipFile.getEntry(entryName);
            // getEntry returns null for an absent name, which is turned into an IOException naming
            // the entry and the zip.
            if (entry == null) {
                throw new IOException(entryName + " is not in " + zip);
            }
            try (InputStream in = zipFile.getInputStream(entry)) {
                // An entry name that contains folders creates those subfolders under destDir,
                // through the mkdirs in writeFileFromIS.
                if (!writeFileFromIS(new File(destDir, entryName), in, false)) {
                    throw new IOException("cannot write " + entryName);
                }
            }
        }
    }

    public static String readFile2String(File file, String charset) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            // The charset name goes to ByteArrayOutputStream.toString, so an unknown name throws
            // UnsupportedEncodingException.
            return out.toString(charset);
        }
    }

    /** Lowercase hex MD5 of the file, null when it cannot be read. */
    public static String md5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                digest.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // %02x pads each byte to two digits, so the result is always 32 lowercase hex
                // characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            // Any failure, such as a missing file or a read error, gives null instead of throwing.
            return null;
        }
    }
}
