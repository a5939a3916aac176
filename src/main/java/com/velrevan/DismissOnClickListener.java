package com.velrevan;

import android.view.View;

final class DismissOnClickListener implements View.OnClickListener {

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
    }

    DismissOnClickListener(android.support.v7.app.l dialog) {
        this.dialog = dialog;
    }

    private final android.support.v7.app.l dialog;
}
