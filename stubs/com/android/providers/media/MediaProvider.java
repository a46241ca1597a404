// Stand-in for the device's media store (authority "media"), registered by the tests and the example:
// it lists the files it is given as videos, pictures or audio, by their extension.
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.tencent.ugc.TXVideoEditConstants;
import com.tencent.ugc.TXVideoInfoReader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaProvider extends ContentProvider {
    public static final List<File> files = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Unlike the Android media store, this stub ignores the projection, selection, arguments and
     * sort order.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String kind = uri.getPathSegments().get(1);
        boolean timed = !kind.equals("images");
        MatrixCursor cursor = new MatrixCursor(timed ? new String[]{"_data", "_display_name", "duration"} : new String[]{"_data", "_display_name"});
        for (File file : files) {
            String name = file.getName().toLowerCase();
            String type = name.matches(".*\\.(mp4|3gp|mkv|webm)") ? "video" : name.matches(".*\\.(jpe?g|png|webp|gif)") ? "images" : "audio";
            if (!type.equals(kind)) continue;
            TXVideoEditConstants.TXVideoInfo info = TXVideoInfoReader.getInstance().getVideoFileInfo(file.getPath());
            // Duration here comes only from an MP4 mvhd box, so audio and non-MP4 video get 0, not
            // their real length.
            cursor.addRow(timed ? new Object[]{file.getPath(), file.getName(), info == null ? 0 : info.duration} : new Object[]{file.getPath(), file.getName()});
        }
        return cursor;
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
