/*
 * Single-method callback through which the camera view hands its left-button tap to the host.
 */
package ext.camera.core.listener;

/**
 * 相机左侧(返回)按钮点击回调
 */
public interface OnLeftClickListener {

    void onLeftClick();
}
