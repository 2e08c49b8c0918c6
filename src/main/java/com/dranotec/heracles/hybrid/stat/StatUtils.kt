/*
 * Turns the device's active connection and SIM operator code into short labels that StatManager
 * sends as request headers. getNetworkType reads the active NetworkInfo and maps Wi-Fi, or a
 * mobile subtype, to a NetworkType. getNetworkOperatorName reads the SIM operator code and maps it
 * through CarrierType.fromMccMnc. Both methods need a Context that can supply the connectivity or
 * telephony system service.
 */
package com.dranotec.heracles.hybrid.stat

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.telephony.TelephonyManager

object StatUtils {
    /**
     * 判断当前网络类型
     */
    fun getNetworkType(context: Context): NetworkType {
        val info: NetworkInfo? = getActiveNetworkInfo(context)
        // No active network, or one that is not available, yields NETWORK_NO ("none"). An
        // available network that is neither Wi-Fi nor mobile yields NETWORK_UNKNOWN.
        if (null != info && info.isAvailable) {
            return if (info.type == ConnectivityManager.TYPE_WIFI) {
                NetworkType.NETWORK_WIFI
            } else if (info.type == ConnectivityManager.TYPE_MOBILE) {
                // Known subtype constants are grouped by generation; for example,
                // NETWORK_TYPE_HSPA gives "3G" and NETWORK_TYPE_NR gives "5G".
                when (info.subtype) {
                    TelephonyManager.NETWORK_TYPE_1xRTT,
                    TelephonyManager.NETWORK_TYPE_CDMA,
                    TelephonyManager.NETWORK_TYPE_EDGE,
                    TelephonyManager.NETWORK_TYPE_IDEN,
                    TelephonyManager.NETWORK_TYPE_GSM,
                    TelephonyManager.NETWORK_TYPE_GPRS -> NetworkType.NETWORK_2G
                    TelephonyManager.NETWORK_TYPE_EVDO_0,
                    TelephonyManager.NETWORK_TYPE_EVDO_A,
                    TelephonyManager.NETWORK_TYPE_EHRPD,
                    TelephonyManager.NETWORK_TYPE_EVDO_B,
                    TelephonyManager.NETWORK_TYPE_HSPAP,
                    TelephonyManager.NETWORK_TYPE_HSDPA,
                    TelephonyManager.NETWORK_TYPE_HSPA,
                    TelephonyManager.NETWORK_TYPE_HSUPA,
                    TelephonyManager.NETWORK_TYPE_UMTS,
                    TelephonyManager.NETWORK_TYPE_TD_SCDMA -> NetworkType.NETWORK_3G
                    // IWLAN is counted as 4G here, together with LTE.
                    TelephonyManager.NETWORK_TYPE_LTE,
                    TelephonyManager.NETWORK_TYPE_IWLAN -> NetworkType.NETWORK_4G
                    TelephonyManager.NETWORK_TYPE_NR -> NetworkType.NETWORK_5G
                    else -> {
                        // For subtypes not listed above, the subtype name is compared ignoring
                        // case; for example, "wcdma" maps to 3G, and any other name, including
                        // null, maps to unknown.
                        val subtypeName = info.subtypeName
                        if (subtypeName.equals(
                                "TD-SCDMA",
                                ignoreCase = true
                            ) || subtypeName.equals(
                                "WCDMA",
                                ignoreCase = true
                            ) || subtypeName.equals("CDMA2000", ignoreCase = true)
                        ) {
                            NetworkType.NETWORK_3G
                        } else {
                            NetworkType.NETWORK_UNKNOWN
                        }
                    }
                }
            } else {
                NetworkType.NETWORK_UNKNOWN
            }
        }
        return NetworkType.NETWORK_NO
    }

    /**
     * 获取运营商名称
     */
    fun getNetworkOperatorName(context: Context): String {
        val telephonyManager =
            context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // simOperator is matched as a whole string; an empty value ends up as NoSim.
        val simOperator = telephonyManager.simOperator
        return CarrierType.fromMccMnc(simOperator).reportName
    }

    /**
     * 网络类型枚举
     */
    enum class NetworkType constructor(val reportName: String){
        NETWORK_WIFI("wifi"),
        NETWORK_5G("5G"),
        NETWORK_4G("4G"),
        NETWORK_3G("3G"),
        NETWORK_2G("2G"),
        NETWORK_UNKNOWN("unknown"),
        NETWORK_NO("none");
    }

    /**
     * 运营商枚举
     */
    enum class CarrierType constructor(val reportName: String){
        CMCC("CMCC"),
        CUCC("CUCC"),
        CTCC("CTCC"),
        Other("Other"),
        NoSim("NoSim");

        companion object {
            /**
             * Only exact matches on the full code count. null or "" gives NoSim, "46001" gives
             * CUCC, and any code not listed, such as "46099", gives Other.
             */
            fun fromMccMnc(operator: String?): CarrierType {
                when (operator) {
                    null, "" -> {
                        return NoSim
                    }
                    "46000", "46002", "46004", "46007", "46008" -> {
                        return CMCC
                    }
                    "46001", "46006", "46009" -> {
                        return CUCC
                    }
                    "46003", "46005", "46011" -> {
                        return CTCC
                    }
                    else -> {
                        return Other
                    }
                }
            }
        }
    }

    private fun getActiveNetworkInfo(context: Context) : NetworkInfo?{
        val cm = context
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // activeNetworkInfo can be null when there is no connection, which getNetworkType treats
        // as NETWORK_NO.
        return cm.activeNetworkInfo
    }
}
