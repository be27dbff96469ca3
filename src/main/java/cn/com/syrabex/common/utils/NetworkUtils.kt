/*
 * Reports whether the active network uses a Wi-Fi transport, taking the context from
 * BaseApplication.
 */
package cn.com.syrabex.common.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import cn.com.syrabex.common.BaseApplication

object NetworkUtils {

    @JvmStatic
    fun isWifiConnected(): Boolean {
        val cm = BaseApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network, or no capabilities for it, counts as not on Wi-Fi.
        val capabilities = cm.getNetworkCapabilities(cm.activeNetwork) ?: return false
        return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
    }
}
