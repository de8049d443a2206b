/*
 * Requests runtime permissions through AndPermission for one of the arrays below or any other. On
 * the callback, onStart fires first, and the same callback is then registered as the granted
 * action.
 */
package app.im;

import android.Manifest;
import android.app.Activity;

import com.yanzhenjie.permission.AndPermission;

import app.permission.ActionCallback;

import java.util.List;

/**
 * 运行时权限(AndPermission)：全部授予后回调 onGranted.onAction，拒绝时不回调
 */
public class PermissionHelper {
    public static final String[] CAMERA_PERMISSIONS = {Manifest.permission.CAMERA};
    public static final String[] STORAGE_PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static final String[] CAMERA_STORAGE_PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static final String[] CAMERA_AUDIO_STORAGE_PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static final String[] LOCATION_PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};
    public static final String[] COARSE_LOCATION_PERMISSIONS = {Manifest.permission.ACCESS_COARSE_LOCATION};

    public static void requestPermissions(Activity activity, ActionCallback<List<String>> onGranted, String[] permissions) {
        // A null activity returns before onStart, so the callback gets neither onStart nor a
        // grant.
        if (activity == null) {
            return;
        }
        // onStart runs before the system dialog appears, even when the user later denies, so it
        // must not be read as a grant.
        onGranted.onStart();
        AndPermission.with(activity)
                .runtime()
                .permission(permissions)
                .onGranted(onGranted)
                .start();
    }
}
