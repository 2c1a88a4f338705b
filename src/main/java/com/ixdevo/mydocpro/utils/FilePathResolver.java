/*
 * Turns a Uri into a path or a name. A file Uri gives its own path. A content Uri is queried
 * through the content resolver, and the Uri's last segment is used when the query yields nothing
 * usable.
 */
package com.ixdevo.mydocpro.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

public class FilePathResolver {

    /**
     * A file Uri gives its path. A content Uri gives the file path the media store records for it,
     * or, from a provider that keeps no path (such as the app's FileProvider), the file's name.
     */
    public static String getFilePath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    int dataColumn = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    // The DATA column can exist but hold null, and only then does the code move on
                    // to the display name.
                    if (dataColumn >= 0 && cursor.getString(dataColumn) != null) {
                        return cursor.getString(dataColumn);
                    }
                    int nameColumn = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    if (nameColumn >= 0) {
                        return cursor.getString(nameColumn);
                    }
                }
            } finally {
                // Runs in finally, so the cursor is closed on every return, including the early
                // ones above.
                cursor.close();
            }
        }
        // Reached when the query gives no cursor, no row, or neither column. A present name column
        // returns its value even when that value is null.
        return uri.getLastPathSegment();
    }
}
