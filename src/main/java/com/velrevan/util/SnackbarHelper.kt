/*
 * Shows a short snackbar on the given view, with the app's error color as its background and black
 * message text.
 */
package com.velrevan.util

import android.content.Context
import android.graphics.Color
import android.support.design.widget.Snackbar
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.TextView
import com.app.aghrm.R

object SnackbarHelper {
    fun showSnackbar(context: Context, view :View, message: String) {
        val snackbar = Snackbar.make(view, message, Snackbar.LENGTH_SHORT)
        snackbar.view.setBackgroundColor(ContextCompat.getColor(context, R.color.error))
        // Finds the message TextView by the support library's snackbar_text id, so its color can
        // be set before show.
        val textView = snackbar.view.findViewById(R.id.snackbar_text) as TextView
        textView.setTextColor(Color.parseColor("#000000"))
        snackbar.show()
    }
}
