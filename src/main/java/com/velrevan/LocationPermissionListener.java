/*
 * Location permission callback that MainActivity.onActivityResult hands to
 * PermissionHelper.checkPermission when the location request code returns. The rationale and
 * permanent-denial paths reuse the location request code, so their outcome comes back into
 * MainActivity and is checked again.
 */
package com.velrevan;

import com.velrevan.util.PermissionHelper;

public final class LocationPermissionListener implements PermissionHelper.PermissionCallback {

    private final MainActivity activity;

    @Override
    public void onShowRationale() {
        PermissionHelper.INSTANCE.showPermissionRationale(
                this.activity,
                "Location",
                "android.permission.ACCESS_FINE_LOCATION",
                "fetch current location.",
                MainActivity.getLocationRequestCode(this.activity)
        );
    }

    @Override
    public void onPermanentlyDenied() {
        PermissionHelper.INSTANCE.showSettingsDialog(
                this.activity,
                "Location",
                "fetch current location.",
                MainActivity.getLocationRequestCode(this.activity)
        );
    }

    /**
     * Permissions are asked one after another: a location grant starts the camera request, and its
     * answer arrives under the camera request code, where the camera listeners take over.
     */
    @Override
    public void onPermissionGranted() {
        PermissionHelper.INSTANCE.requestPermission(
                this.activity,
                MainActivity.getCameraRequestCode(this.activity),
                "android.permission.CAMERA"
        );
    }

    LocationPermissionListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }
}
