/*
 * Uploads files or byte arrays to Qiniu, with one shared completion handler that turns each
 * success into an overall fraction. Each round is set up with setProgressStep before its uploads
 * start, for example 0.25 for four files. Each successful upload then adds one step and reports
 * success, then progress. setCancelled stops new uploads and also silences uploads already
 * running.
 */
package app.shared.core.module.upload;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import org.json.JSONObject;

/**
 * 七牛上传：每传完一个文件，总进度加一个 progressStep，全部传完时进度为 1。
 * 取消后不再发起上传，也不再报告结果和进度。
 */
public class QiniuUploader {

    public interface UploadListener {
        void onUploadState(String key, boolean success);

        void progress(String key, double percent);
    }

    private final UploadManager uploadManager = new UploadManager();
    private UploadListener uploadListener;
    /**
     * It is volatile so that a flag set on one thread is seen by completions on another.
     */
    private volatile boolean cancelled;
    private double progressStep = 1D;
    private int finishedCount;

    private final UpCompletionHandler completionHandler = new UpCompletionHandler() {
        @Override
        public void complete(String key, ResponseInfo info, JSONObject response) {
            if (cancelled || uploadListener == null) {
                return;
            }
            if (info.isOK()) {
                finishedCount++;
                // With a step of 0.25, the third success gives 0.75 and the fourth gives 1.
                double percent = finishedCount * progressStep;
                // 浮点累加会差一点点（如 7 个 1/7），最后一个文件按整 1 计
                if (Math.abs(percent - 1D) < 1e-9) {
                    percent = 1D;
                }
                uploadListener.onUploadState(key, true);
                uploadListener.progress(key, percent);
            } else {
                // A failure adds nothing to finishedCount, so that round's progress stays below 1.
                uploadListener.onUploadState(key, false);
            }
        }
    };

    public void setUploadListener(UploadListener uploadListener) {
        this.uploadListener = uploadListener;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    /**
     * 每一轮上传开始前设置，同时清零已完成数。
     */
    public void setProgressStep(double progressStep) {
        this.progressStep = progressStep;
        finishedCount = 0;
    }

    public void uploadFile(String path, String key, String upToken) {
        if (!cancelled) {
            uploadManager.put(path, key, upToken, completionHandler, null);
        }
    }

    public void uploadBytes(byte[] data, String key, String upToken) {
        if (!cancelled) {
            uploadManager.put(data, key, upToken, completionHandler, null);
        }
    }
}
