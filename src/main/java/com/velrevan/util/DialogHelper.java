/*
 * Wraps a supplied view in a new AlertDialog through one shared instance; the dialog is returned
 * unshown, so the caller must show it.
 */
package com.velrevan.util;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.View;

public final class DialogHelper {
	public static final DialogHelper instance = new DialogHelper();

	private DialogHelper() {
	}

	public final AlertDialog createDialog(Context context, View customView) {
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setView(customView);
		return alertDialog;
	}
}
