/*
 * Click listener that only closes the given dialog; MainActivity attaches it to the URL dialog's
 * cancel button, so cancelling leaves the saved URL as it was.
 */
package com.velrevan;

import android.support.v7.app.AlertDialog;
import android.view.View;

final class DismissOnClickListener implements View.OnClickListener {

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
    }

    DismissOnClickListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    private final AlertDialog dialog;
}
