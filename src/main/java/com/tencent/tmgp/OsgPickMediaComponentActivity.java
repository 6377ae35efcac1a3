/*
 * Opens the system content picker for images and videos when created. Once a result comes back, or
 * when no picker exists, it sends one OnPickMediaResult message to BootObj and finishes. The path
 * comes straight from the uri for file uris, otherwise from the media store's data column, and
 * otherwise from the uri text itself.
 */
package com.tencent.tmgp;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

/**
 * Lets the player pick an image or a video, sends its path to Unity (empty when nothing was
 * picked) and finishes.
 */
public class OsgPickMediaComponentActivity extends Activity {
    static final int PICK_REQUEST = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[] { "image/*", "video/*" });
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            startActivityForResult(intent, PICK_REQUEST);
        } catch (ActivityNotFoundException e) {
            Log.e(GameUtility.LogTag, " OsgPickMedia no picker: " + e.getMessage());
            // With no picker, the empty path is sent at once so Unity still gets a result.
            sendResult("");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_REQUEST) {
            return;
        }
        // A cancelled pick, missing data, or a result without a uri all send an empty path.
        Uri uri = resultCode == RESULT_OK && data != null ? data.getData() : null;
        sendResult(uri == null ? "" : getPath(uri));
    }

    private void sendResult(String path) {
        Log.i(GameUtility.LogTag, " OsgPickMedia picked: " + path);
        UnityPlayer.UnitySendMessage("BootObj", "OnPickMediaResult", path);
        finish();
    }

    private String getPath(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // A failed query, a null or empty cursor, or a null data value falls through to the uri
        // text.
        try (Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            Log.e(GameUtility.LogTag, " OsgPickMedia query failed: " + e.getMessage());
        }
        return uri.toString();
    }
}
