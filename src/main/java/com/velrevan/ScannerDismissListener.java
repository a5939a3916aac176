package com.velrevan;

import android.content.DialogInterface;

final class ScannerDismissListener implements DialogInterface.OnDismissListener {

    private final MainActivity activity;

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        if (MainActivity.getScannerView(this.activity) != null) {
            d.a.a.b.b_2 scannerView = MainActivity.getScannerView(this.activity);
            if (scannerView != null) {
                scannerView.b();
            }
            d.a.a.b.b_2 scannerView2 = MainActivity.getScannerView(this.activity);
            if (scannerView2 != null) {
                scannerView2.c();
            }
            MainActivity.setScannerView(this.activity, null);
        }
    }

    ScannerDismissListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }
}
