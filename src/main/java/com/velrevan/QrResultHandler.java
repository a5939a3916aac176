/*
 * Handles each scan from the QR dialog's camera. A QR code whose text parses to an http or https
 * URL closes the dialog and is loaded in the web view with a DeviceID parameter added. Anything
 * else resumes the preview for another scan. The URL is kept in the activity's scannedUrl while it
 * is rewritten step by step.
 */
package com.velrevan;

import android.app.Dialog;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;
import android.webkit.WebView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

final class QrResultHandler implements ZXingScannerView.ResultHandler {

    private final MainActivity activity;

    @Override
    public final void handleResult(Result qrResult) {
        StringBuilder sb = new StringBuilder();

        sb.append("handleResult : ");
        sb.append(qrResult);

        sb.append(' ');
        Log.i("MainActivity", sb.toString());

        // Both tests must pass; other barcode formats and non-web text go to the else branch.
        if (qrResult.getBarcodeFormat() == BarcodeFormat.QR_CODE && isWebUrl(qrResult.toString())) {
            Dialog dialog = this.activity.getQrScannerDialog();
            if (dialog != null) {
                dialog.dismiss();
            }
            this.activity.setScannedUrl(qrResult.toString());
            // Every ^ becomes &, so a.asp?x=1^y=2 becomes a.asp?x=1&y=2.
            this.activity.setScannedUrl(this.activity.getScannedUrl().replace("^", "&"));
            // The Android ID is added unless &DeviceID= is present, after & when there is a query
            // and after ? otherwise.
            if (!this.activity.getScannedUrl().contains("&DeviceID=")) {
                StringBuilder sb2 = new StringBuilder();
                sb2.append(this.activity.getScannedUrl());
                sb2.append(this.activity.getScannedUrl().contains("?") ? "&DeviceID=" : "?DeviceID=");
                sb2.append(Settings.Secure.getString(this.activity.getContentResolver(), Settings.Secure.ANDROID_ID));
                this.activity.setScannedUrl(sb2.toString());
            }
            ((WebView) this.activity.findViewCached(ViewIds.mWebview)).loadUrl(this.activity.getScannedUrl());
        } else {
            MainActivity.restartScanner(this.activity);
        }
    }

    private static boolean isWebUrl(String text) {
        String scheme = Uri.parse(text).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    QrResultHandler(MainActivity mainActivity) {
        this.activity = mainActivity;
    }
}
