/*
 * Reports whether the device's active network is both available and connected, by querying the
 * system ConnectivityManager.
 */
package com.velrevan.util

import android.content.Context
import android.net.ConnectivityManager

object ConnectivityChecker {
    /* Returns true when there is an active network that is available and connected */
    fun isNetworkAvailable(context: Context): Boolean {
        val conMgr: ConnectivityManager
        var isConnected = false
        try {
            conMgr = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // A null active network short-circuits the check before isAvailable or isConnected is
            // read.
            if (conMgr.activeNetworkInfo == null || !conMgr.activeNetworkInfo.isAvailable || !conMgr
                    .activeNetworkInfo.isConnected)
                isConnected = false
            else
                isConnected = true
        }catch (e:Exception){
            e.printStackTrace()
        }
        return isConnected
    }
}
