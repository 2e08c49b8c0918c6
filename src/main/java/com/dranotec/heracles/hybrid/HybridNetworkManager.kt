/*
 * Reports whether Wi-Fi is currently connected and relays Wi-Fi network arrival and loss to two
 * caller-supplied lambdas. Both functions get the ConnectivityManager from the context they are
 * given. The registered callback object is not stored anywhere in this object.
 */
package com.dranotec.heracles.hybrid

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest

/**
 * @Description: 网络变化管理
 */
object HybridNetworkManager {

    /**
     * 网络是否是 Wifi 连接状态
     */
    @JvmStatic
    fun isWifiConnected(context: Context): Boolean {
        val connectivityManager: ConnectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // getNetworkInfo can return null, and the elvis below turns that into "not connected".
        val networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return networkInfo?.isConnected ?: false;
    }

    /**
     * 注册 Wifi 网络变化监听
     */
    @JvmStatic
    fun registerWifiCallback(application: Application, connected: (network: Network?) -> Unit, disconnected: (network: Network?) -> Unit) {
        val connectivityManager: ConnectivityManager = application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // The request only asks for TRANSPORT_WIFI, so only Wi-Fi networks trigger onAvailable and
        // onLost. Each event hands its Network to the matching lambda after the superclass call.
        connectivityManager.registerNetworkCallback(
            NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build(),
            object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    super.onAvailable(network)
                    connected.invoke(network)
                }

                override fun onLost(network: Network) {
                    super.onLost(network)
                    disconnected.invoke(network)
                }
            })
    }
}
