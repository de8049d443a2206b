/*
 * Callback that receives a camera result: either a still picture as a Bitmap, or a recorded
 * video's path, duration and first frame.
 */
package ext.camera.core.listener;

import android.graphics.Bitmap;

/**
 * 拍照/录像完成回调
 */
public interface OnCaptureListener {

    void onPictureTaken(Bitmap bitmap);

    /**
     * @param duration 毫秒
     * @param firstFrame 视频首帧
     */
    void onVideoRecorded(String videoPath, long duration, Bitmap firstFrame);
}
