/*
 * Sends analytics events to the stat server as JSON POST requests over OkHttp. track wraps each
 * event in a single-record "records" list, attaches the device and network headers, and enqueues
 * the call without waiting for it. openAppletTrack is a thin wrapper that fills in the fields of
 * the applet-open event. Nothing is sent until HeraclesHybridManager reports that it is
 * initialized.
 */
package com.dranotec.heracles.hybrid.stat

import android.os.Build
import com.alibaba.fastjson.JSON
import com.dranotec.heracles.hybrid.BuildConfig
import com.dranotec.heracles.hybrid.HeraclesHybridManager
import com.dranotec.heracles.hybrid.applets.AppletsEnvironment
import com.dranotec.heracles.hybrid.code.HybridCode
import com.dranotec.heracles.hybrid.utils.SystemUtils
import java.io.IOException
import java.util.UUID
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

object StatManager {
    /**
     * A computed property, so every read rebuilds the map from current device, network and carrier
     * state. Each read also gets a new random UUID, so each request carries a different
     * session-id. initializeParams is dereferenced with !!, which track only reaches after its
     * initialization check.
     */
    private val headers: Map<String, Any>
        get() {
            val application = HeraclesHybridManager.getInstance().initializeParams!!.application
            val networkType = StatUtils.getNetworkType(application)
            val header: MutableMap<String, Any> = HashMap()
            header["device"] = SystemUtils.getDeviceId()
            header["os"] = "Android"
            header["osVersion"] = Build.VERSION.RELEASE
            header["appVersion"] = HeraclesHybridManager.getInstance().appVersion
            header["brand"] = Build.BRAND
            header["model"] = Build.MODEL
            // This Boolean is true only for NETWORK_WIFI and is sent as "true" or "false" through
            // toString in track.
            header["wifi"] = networkType ==  StatUtils.NetworkType.NETWORK_WIFI
            header["network-type"] = networkType.reportName
            header["carrier"] = StatUtils.getNetworkOperatorName(application)
            header["session-id"] = UUID.randomUUID().toString()
            header["platform"] = "heracles"
            return header
        }

    @JvmStatic
    fun track(eventName: String, eventParams: Map<String, Any>) {
        // Events tracked before initialization are dropped, not queued.
        if (!HeraclesHybridManager.getInstance().isInitialize) {
            return
        }
        val client = OkHttpClient.Builder().build()

        val mediaType = "application/json;charset=UTF-8".toMediaTypeOrNull()
        val datas: MutableList<Any> = ArrayList()
        // A null anywhere along this chain falls back to "" for eventJid below.
        val userId: String? = HeraclesHybridManager.getInstance().initializeParams?.provider?.loginUserInfoProvider?.loginUserInfoBuilder?.userId
        // The resulting body is {"records":[{"eventName","eventProp","eventTime","eventJid"}]},
        // with exactly one record per call.
        datas.add(
            hashMapOf(
                "eventName" to eventName,
                "eventProp" to eventParams,
                "eventTime" to System.currentTimeMillis(),
                "eventJid" to (userId ?: "")
            )
        )



        val requestBuilder = Request.Builder()
            .url(HeraclesHybridManager.getInstance().environment.statBaseUrl + "api/track")
            .post(JSON.toJSONString(hashMapOf("records" to datas)).toRequestBody(mediaType))
        // The headers getter is evaluated once for this loop, and each value is sent as its
        // toString form.
        for ((key, value) in headers) {
            requestBuilder.addHeader(key, value.toString())
        }

        // enqueue runs asynchronously, so track returns before the request finishes, and the
        // outcome is only printed.
        client.newCall(requestBuilder.build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                println(e)
            }

            override fun onResponse(call: Call, response: Response) {
                val body = response.body
                if (response.isSuccessful && body != null) {
                    println(body.string())
                }
                // The response is closed whether or not it succeeded, which releases its
                // connection.
                response.close()
            }
        })
    }

    /**
     * Reports the result code and message from hybridCode, the applet environment name, the openid
     * and the SDK version under the event "heracles_open_applet".
     */
    fun openAppletTrack(appletId: String, environment: AppletsEnvironment, hybridCode: HybridCode) {
        track(
            "heracles_open_applet",
            hashMapOf(
                "package_id" to appletId,
                "platform_openid" to HeraclesHybridManager.getInstance().openid,
                "message" to hybridCode.statMessage,
                "result_code" to hybridCode.code,
                "mp_env" to environment.environment,
                "sdk_version" to BuildConfig.HYBRID_VERSION_NAME
            )
        )
    }
}
