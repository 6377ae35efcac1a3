/*
 * Registers one ContentObserver on the internal image table and one on the external table. On any
 * change it reads only the newest row by date added. It reports that row's path if the path
 * contains a screenshot keyword and the image was added after startListen. Callbacks run on the
 * main looper, and the listener is read at each change, so it may be set before or after
 * startListen. stopListen removes both registrations, and each path is reported at most once per
 * instance.
 */
package com.tencent.tmgp;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Watches MediaStore images and hands each new screenshot's path to the listener once.
 */
public class ScreenShotListenManager {
    private static final String TAG = "CaptureScreen";
    /**
     * Matched as substrings of the lower-cased path, so ".../Screenshots/Screenshot_1.png" matches
     * through "screenshot".
     */
    private static final String[] KEYWORDS = {
            "screenshot", "screen_shot", "screen-shot", "screen shot",
            "screencapture", "screen_capture", "screen-capture", "screen capture",
            "screencap", "screen_cap", "screen-cap", "screen cap"
    };
    private static final String[] PROJECTION = {
            MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.DATE_ADDED
    };

    public interface OnScreenShotListener {
        void onShot(String imgPath);
    }

    private final Context mContext;
    /**
     * Given to both observers, so onChange and the query it triggers run on the main thread.
     */
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());
    /**
     * Paths already reported, so repeat notices for the same newest row are ignored; the set is
     * never cleared.
     */
    private final Set<String> mReported = new HashSet<>();
    private OnScreenShotListener mListener;
    /**
     * Kept in seconds to compare with DATE_ADDED, which MediaStore stores in seconds.
     */
    private long mStartSeconds;
    private ContentObserver mInternalObserver;
    private ContentObserver mExternalObserver;

    private ScreenShotListenManager(Context context) {
        mContext = context;
    }

    public static ScreenShotListenManager newInstance(Context context) {
        return new ScreenShotListenManager(context);
    }

    public void setListener(OnScreenShotListener listener) {
        mListener = listener;
    }

    public void startListen() {
        mStartSeconds = System.currentTimeMillis() / 1000;
        mInternalObserver = new MediaObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI);
        mExternalObserver = new MediaObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        mContext.getContentResolver().registerContentObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, true, mInternalObserver);
        mContext.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, mExternalObserver);
    }

    public void stopListen() {
        if (mInternalObserver != null) {
            mContext.getContentResolver().unregisterContentObserver(mInternalObserver);
            mInternalObserver = null;
        }
        if (mExternalObserver != null) {
            mContext.getContentResolver().unregisterContentObserver(mExternalObserver);
            mExternalObserver = null;
        }
    }

    private void handleMediaContentChange(Uri contentUri) {
        // Sorting by DATE_ADDED descending puts the newest image first. Only that row is examined,
        // so if two images arrive before the observer runs, only the later one is seen.
        try (Cursor cursor = mContext.getContentResolver().query(contentUri, PROJECTION, null, null,
                MediaStore.Images.ImageColumns.DATE_ADDED + " desc")) {
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
            long dateAdded = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_ADDED));
            if (isScreenShot(path, dateAdded) && mReported.add(path) && mListener != null) {
                mListener.onShot(path);
            }
        } catch (Exception e) {
            Log.e(TAG, "read screenshot failed", e);
        }
    }

    private boolean isScreenShot(String path, long dateAdded) {
        // For example, if listening started at 1000 s, an image added at 999 s is rejected even
        // when its path matches.
        if (path == null || dateAdded < mStartSeconds) {
            return false;
        }
        String lower = path.toLowerCase(Locale.ROOT);
        for (String keyword : KEYWORDS) {
            if (lower.contains(keyword)) {
                return true;
            }
        }
        return false;
    }

    private class MediaObserver extends ContentObserver {
        /**
         * The table this observer watches, queried in place of whatever URI the change carried.
         */
        private final Uri mContentUri;

        MediaObserver(Uri contentUri) {
            super(mUiHandler);
            mContentUri = contentUri;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            handleMediaContentChange(mContentUri);
        }
    }
}
