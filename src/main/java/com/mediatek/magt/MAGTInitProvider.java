package com.mediatek.magt;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

/**
 * Started with the app: keeps its PackageManager and init record for the MAGT client and loads
 * the native MAGT library. It serves no data.
 */
public class MAGTInitProvider extends ContentProvider {
    public static final String LIBRARY = "magt";
    public static PackageManager packageManager;
    public static MAGTInitCache initCache;
    /** The client whose init succeeded last, and its code. */
    public static MAGTService client;
    public static int code;

    static {
        try {
            System.loadLibrary(LIBRARY);
        } catch (UnsatisfiedLinkError e) {
            Log.e("MAGTInitProvider", "native library " + LIBRARY + " is missing: " + e.getMessage());
        }
    }

    @Override
    public boolean onCreate() {
        packageManager = getContext().getPackageManager();
        if (initCache == null) {
            initCache = new MAGTInitCache();
        }
        initCache.packageName = getContext().getPackageName();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
