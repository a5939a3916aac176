/*
 * Dialog click listener that, on any button, requests the one stored permission under the stored
 * code; the result comes back to that activity's permission-result callback carrying this code.
 */
package com.velrevan.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;

final class PermissionRequestListener implements DialogInterface.OnClickListener {
	final Activity activity;
	final String permission;
	final int requestCode;

	PermissionRequestListener(Activity activity, String permission, int requestCode) {
		this.activity = activity;
		this.permission = permission;
		this.requestCode = requestCode;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int which) {
		ActivityCompat.requestPermissions(this.activity, new String[]{this.permission}, this.requestCode);
	}
}
