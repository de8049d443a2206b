/*
 * FileDownloader calls one of these from its pool thread: onSuccess or onFailure.
 */
package app.callback;

public interface DownloadCallback {
        void onSuccess();
        void onFailure();
    }
