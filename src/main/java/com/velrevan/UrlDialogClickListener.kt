/*
 * Handles the confirm click of a URL dialog. Blank input gets an inline error and leaves the
 * dialog open. Otherwise the URL is saved, the dialog is closed, an offline warning is shown if
 * needed, and the saved URL is loaded in MainActivity.
 */
package com.velrevan

import android.view.View
import android.widget.EditText
import android.support.v7.app.AlertDialog
import com.velrevan.util.ConnectivityChecker
import com.velrevan.util.SharedPrefs
import com.velrevan.util.SnackbarHelper

class UrlDialogClickListener(private val activity: MainActivity, private val dialogView: View, private val dialog: AlertDialog) : View.OnClickListener{
    override fun onClick(v: View?) {
        if (dialogView.findViewById<EditText>(ViewIds.edtUrl).text.toString().trim().length > 0) {
            dialogView.findViewById<EditText>(ViewIds.edtUrl).error = null
            val url = dialogView.findViewById<EditText>(ViewIds.edtUrl).text.toString().trim()
            if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("Https://")
                    || url.startsWith("Http://")) {
                SharedPrefs.instance.setUrl(activity, url)
            } else {
                SharedPrefs.instance.setUrl(activity, "http://$url")
            }
            dialog.dismiss()
            if (!ConnectivityChecker.isNetworkAvailable(activity))
                SnackbarHelper.showSnackbar(activity, activity.window.decorView,
                        "No internet connection...")
            // Loads the value read back from SharedPrefs, and runs even when there is no
            // connection.
            MainActivity.loadUrl(activity, SharedPrefs.instance.getUrl(activity))
        } else {
            dialogView.findViewById<EditText>(ViewIds.edtUrl).error = "Url can not be blank!"
        }
    }
}
