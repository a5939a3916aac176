/*
 * Camera permission callback that MainActivity.onRequestPermissionsResult hands to
 * PermissionHelper.checkPermission after the system permission dialog answers. It explains the
 * need again or points to settings, always under the camera request code, so any later result
 * comes back through MainActivity once more.
 */
package com.velrevan;

import com.velrevan.util.PermissionHelper;

public final class CameraRequestPermissionListener implements PermissionHelper.PermissionCallback {

    private final MainActivity activity;

    @Override
    public void onShowRationale() {
        PermissionHelper.INSTANCE.showPermissionRationale(
                this.activity,
                "Camera",
                "android.permission.CAMERA",
                "upload picture.",
                MainActivity.getCameraRequestCode(this.activity)
        );
    }

    @Override
    public void onPermanentlyDenied() {
        PermissionHelper.INSTANCE.showSettingsDialog(
                this.activity,
                "Camera",
                "upload picture.",
                MainActivity.getCameraRequestCode(this.activity)
        );
    }

    /**
     * Nothing follows a grant: camera is the last permission requested in the chain that starts
     * with location.
     */
    @Override
    public void onPermissionGranted() {
    }

    CameraRequestPermissionListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }
}
