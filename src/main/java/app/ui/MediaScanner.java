/*
 * Asks the media scanner to index one file with a given MIME type. The scan runs asynchronously,
 * and onScanCompleted only logs the path and its new content uri.
 */
package app.ui;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.pelvabex.cloud.mobile.util.LogUtils;

/**
 * 通知系统扫描新文件，使拍摄的视频出现在相册里
 */
public class MediaScanner implements MediaScannerConnection.OnScanCompletedListener {
    public final Context context;

    public MediaScanner(Context context) {
        this.context = context;
    }

    public void scanFile(String path, String mimeType) {
        MediaScannerConnection.scanFile(context, new String[]{path}, new String[]{mimeType}, this);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        // The uri may be null when the scan fails.
        LogUtils.i("scan completed : " + path + " -> " + uri);
    }
}
