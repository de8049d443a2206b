/*
 * Callback for camera failures; permission refusal gets its own method.
 */
package ext.camera.core.listener;

/**
 * 相机出错回调
 */
public interface OnErrorListener {

    void onError();

    /**
     * 录音权限被拒
     */
    void onPermissionError();
}
