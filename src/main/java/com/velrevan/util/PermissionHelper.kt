/*
 * Wraps the runtime-permission steps an activity goes through: a check that requests when needed,
 * a three-way sort of the current state into PermissionCallback methods, and two alert dialogs.
 * The caller sets the order. After requestPermission returns false, the answer arrives in the
 * activity's onRequestPermissionsResult, where checkPermission can sort it. The rationale dialog's
 * OK button is handled by PermissionRequestListener, built with the same permission and request
 * code. The settings dialog returns through the activity's onActivityResult with the code it was
 * given.
 */
package com.velrevan.util

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog

object PermissionHelper {
    /**
     * Each checkPermission call invokes exactly one of these methods.
     */
    interface PermissionCallback {
        fun onShowRationale()
        fun onPermanentlyDenied()
        fun onPermissionGranted()
    }

    /* Returns true when the permission is granted; otherwise asks for it, the answer going to the
       activity's onRequestPermissionsResult with requestCode. */
    fun requestPermission(activity: Activity, requestCode: Int, permission: String): Boolean {
        // When the permission is already granted, nothing is requested and no
        // onRequestPermissionsResult follows, so the caller continues at once on true.
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED)
            return true
        ActivityCompat.requestPermissions(activity, arrayOf(permission), requestCode)
        return false
    }

    /**
     * Tests in order: granted first, then whether the system advises a rationale; when neither
     * holds, onPermanentlyDenied is the answer.
     */
    fun checkPermission(activity: Activity, permission: String, callback: PermissionCallback) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED)
            callback.onPermissionGranted()
        else if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission))
            callback.onShowRationale()
        else
            callback.onPermanentlyDenied()
    }

    fun showPermissionRationale(activity: Activity, name: String, permission: String, reason: String, requestCode: Int) {
        AlertDialog.Builder(activity)
                .setTitle("$name permission")
                .setMessage("The $name permission is needed to $reason")
                .setPositiveButton("OK", PermissionRequestListener(activity, permission, requestCode))
                .show()
    }

    /**
     * The Settings button opens the app-details screen for this package with
     * startActivityForResult, so requestCode comes back in the activity's onActivityResult, where
     * the permission can be checked again. The dialog itself requests nothing.
     */
    fun showSettingsDialog(activity: Activity, name: String, reason: String, requestCode: Int) {
        AlertDialog.Builder(activity)
                .setTitle("$name permission")
                .setMessage("The $name permission was denied and is needed to $reason " +
                        "You can grant it in the app's settings.")
                .setPositiveButton("Settings") { _, _ ->
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", activity.packageName, null))
                    activity.startActivityForResult(intent, requestCode)
                }
                .show()
    }
}
