/*
 * On Android 10 and later usesIdPath is true, and pathForId then turns a MediaStore row id into
 * the content uri string used in place of a file path.
 */
package app.publish.ui;

import android.content.ContentUris;
import android.os.Build;
import android.provider.MediaStore;

/**
 * 媒资路径: from Android 10 (scoped storage) a picked picture or video is read through its
 * MediaStore content uri instead of its file path.
 */
public class MediaPathUtils {

    public static boolean usesIdPath() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /**
     * The id is a row of the MediaStore files table, shared by pictures and videos.
     */
    public static String pathForId(int mediaStoreId) {
        return ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), mediaStoreId).toString();
    }
}
