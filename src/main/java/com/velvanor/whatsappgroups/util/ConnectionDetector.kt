/*
 * Reports whether the device's active network is connected; when there is no active network, the
 * safe call gives null, which is not equal to true, so the result is false.
 */
package com.velvanor.whatsappgroups.util

import android.content.Context
import android.net.ConnectivityManager

class ConnectionDetector(private val context: Context) {

    /**
     * True when the active network is connected.
     */
    val isConnectingToInternet: Boolean
        get() {
            val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            return connectivity.activeNetworkInfo?.isConnected == true
        }
}
