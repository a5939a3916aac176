/*
 * Dismiss listener for the QR scanner dialog: it stops the camera and its preview and clears the
 * activity's scanner view, so later onPause and onDestroy calls skip the camera. A scanner view
 * that is already null makes it a no-op.
 */
package com.velrevan;

import android.content.DialogInterface;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

final class ScannerDismissListener implements DialogInterface.OnDismissListener {

    private final MainActivity activity;

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        ZXingScannerView scannerView = MainActivity.getScannerView(this.activity);
        if (scannerView != null) {
            scannerView.stopCamera();
            scannerView.stopCameraPreview();
            MainActivity.setScannerView(this.activity, null);
        }
    }

    ScannerDismissListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }
}
