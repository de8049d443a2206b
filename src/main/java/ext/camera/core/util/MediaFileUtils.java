/*
 * Writes camera output to JPEG files. saveBitmap and saveThumbnail only choose the folder and a
 * timestamped name. Both then use writeJpeg, which creates missing folders, compresses at quality
 * 90 and turns any write error into a null result.
 */
package ext.camera.core.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 相机拍摄文件的保存
 */
public class MediaFileUtils {

    /**
     * Saves the photo as a JPEG under the app's external Pictures folder (the files folder when
     * there is no external storage) and returns its uri string; null when writing fails.
     */
    public static String saveBitmap(Context context, Bitmap bitmap) {
        // getExternalFilesDir returns null when external storage is unavailable, hence the
        // fallback to the internal files folder.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        String path = writeJpeg(new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg"), bitmap);
        return path == null ? null : Uri.fromFile(new File(path)).toString();
    }

    /**
     * Saves a video's first frame as a JPEG in dirPath and returns the file path; null when writing
     * fails.
     */
    public static String saveThumbnail(String dirPath, Bitmap bitmap) {
        return writeJpeg(new File(dirPath, "THUMB_" + System.currentTimeMillis() + ".jpg"), bitmap);
    }

    private static String writeJpeg(File file, Bitmap bitmap) {
        File dir = file.getParentFile();
        // Missing parent folders are created first, so that opening the stream does not fail for a
        // new directory.
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
