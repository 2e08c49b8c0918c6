/*
 * Sends applet queries to one backend as JSON POST requests and hands each outcome to caller
 * lambdas through HandlerUtils.runOnUIThread. getBody wraps an interface name and its parameters
 * in a request envelope, getRequestBuilder adds the shared headers and the serialized body, and
 * each public method enqueues that request on the shared OkHttpClient. Each response is read once,
 * parsed with fastjson into a model, and routed either to onResponse or to onFailure with an
 * ApiErrCode. Every method follows the same order of checks: transport error, then empty body,
 * then parse, then business code, and for most of them the data payload last.
 */
package com.dranotec.heracles.hybrid.applets.request

import com.alibaba.fastjson.JSON
import com.dranotec.heracles.hybrid.BuildConfig
import com.dranotec.heracles.hybrid.HeraclesHybridManager
import com.dranotec.heracles.hybrid.applets.AppletsEnvironment
import com.dranotec.heracles.hybrid.applets.request.model.PluginBaseModel
import com.dranotec.heracles.hybrid.applets.request.model.PluginDetailsModel
import com.dranotec.heracles.hybrid.applets.request.model.PluginIconItemModel
import com.dranotec.heracles.hybrid.applets.request.model.PluginIconListModel
import com.dranotec.heracles.hybrid.applets.request.model.PluginItemModel
import com.dranotec.heracles.hybrid.applets.request.model.PluginListModel
import com.dranotec.heracles.hybrid.code.ApiErrCode
import com.dranotec.heracles.hybrid.code.HybridCode
import com.dranotec.heracles.hybrid.utils.HandlerUtils
import java.io.IOException
import java.util.UUID
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

/**
 * The private constructor means the only instance is the one the companion creates, so every
 * caller shares the same OkHttpClient.
 */
class AppletsRepository private constructor(){

    companion object {
        /**
         * Created eagerly when the companion is initialised, so getInstance needs no locking.
         */
        private val INSTANCE: AppletsRepository =
            AppletsRepository()
        @JvmStatic fun getInstance() = INSTANCE
    }

    /**
     * Public rather than private because the public inline httpClientNewCall reads it, and Kotlin
     * does not let a public inline function touch private members.
     */
    val okHttpClient = OkHttpClient.Builder().build()

    /**
     * The parameters go under interface.param next to the interface name, so for
     * "common.applet.getAppletIconList" with no parameters the envelope carries {"name":
     * "common.applet.getAppletIconList", "param": {}}. eventId and seqId are the same random UUID,
     * and timestamp is epoch milliseconds taken when the body is built.
     */
    private fun getBody(pathName: String, params: HashMap<String, Any>): Map<String, Any> {
        val timestamp = System.currentTimeMillis()
        val id = UUID.randomUUID().toString()
        return hashMapOf(
            "eventId" to id,
            "interface" to hashMapOf("name" to pathName, "param" to params),
            "version" to "1.0",
            "caller" to "Heracles-Android-SDK",
            "seqId" to id,
            "timestamp" to timestamp
        )
    }

    /**
     * The URL and header values are read from HeraclesHybridManager each time this runs, so an
     * environment or app setting changed there applies to the next request built. Every interface
     * posts to the same base URL and is told apart only by the name inside the body. This is
     * public because the inline httpClientNewCall calls it.
     */
    fun getRequestBuilder(pathName: String, params: HashMap<String, Any>): Request.Builder {
        return Request.Builder().url(HeraclesHybridManager.getInstance().environment.baseUrl)
            .addHeader("Content-Type", "application/json")
            .addHeader("os", "Android")
            .addHeader("appVersion", HeraclesHybridManager.getInstance().appVersion)
            .addHeader("appId", HeraclesHybridManager.getInstance().openid)
            .addHeader("sdkVersion", BuildConfig.HYBRID_VERSION_NAME)
            .addHeader("bundleId",  HeraclesHybridManager.getInstance().hostBundleId())

            .post(JSON.toJSONString(getBody(pathName, params)).toRequestBody())
    }

    /**
     * Generic form of the methods below: Model is reified so the response can be parsed into the
     * caller's PluginBaseModel subtype. Success here needs only code == 0, and the model is passed
     * on whole without checking its data. The lambdas are noinline because the anonymous Callback
     * stores them and runs them later. When onFailure is null, every failure path is dropped
     * without notice.
     */
    inline fun <reified Model: PluginBaseModel> httpClientNewCall(pathName: String, map: HashMap<String, Any>? = null, noinline onResponse: (Model) -> Unit, noinline onFailure: ((HybridCode) -> Unit)? = null) {
        // Copies the caller's entries into a new map, so a null map becomes an empty "param"
        // object and later changes to the caller's map cannot reach the body.
        val params = hashMapOf<String, Any>()
        map?.let {
            params.putAll(it)
        }
        okHttpClient.newCall(getRequestBuilder(
            pathName,
            params
        ).build()).enqueue(object : Callback {
            // Network, timeout or cancellation errors land here. The ApiErrCode carries only the
            // exception message and no business code.
            override fun onFailure(call: Call, e: IOException) {
                HandlerUtils.runOnUIThread(object : Runnable {
                    override fun run() {
                        onFailure?.invoke(ApiErrCode().setBizMessage(e.message))
                    }
                })
            }
            override fun onResponse(call: Call, response: Response) {
                try {
                    // The body can be read only once, so the text is captured here and used both
                    // for the emptiness check and for parsing.
                    val bodyString = response.body?.string()
                    // A missing or empty body is a failure even when the HTTP status is fine. It
                    // reports the HTTP reason phrase, which can itself be empty.
                    if (bodyString.isNullOrEmpty()) {
                        HandlerUtils.runOnUIThread(object : Runnable {
                            override fun run() {
                                onFailure?.invoke(ApiErrCode().setBizMessage(response.message))
                            }
                        })
                    }else {
                        // Parsing runs on the OkHttp callback thread before anything is posted, so
                        // malformed JSON throws into the catch below rather than inside the posted
                        // Runnable.
                        val json = JSON.parseObject(bodyString, Model::class.java)
                        HandlerUtils.runOnUIThread(object : Runnable {
                            override fun run() {
                                // A business code of 0 means success. Any other value is passed on
                                // as the bizCode together with the server's message.
                                if (json.code == 0) {
                                    onResponse(json)
                                }else {
                                    onFailure?.invoke(ApiErrCode().setBizCode(json.code).setBizMessage(json.message))
                                }
                            }
                        })

                    }
                }catch (e: Exception) {
                    // Any exception from reading or parsing the body ends here, and only its
                    // message is reported.
                    HandlerUtils.runOnUIThread(object : Runnable {
                        override fun run() {
                            onFailure?.invoke(ApiErrCode().setBizMessage(e.message))
                        }
                    })

                }
            }
        })
    }

    /**
     * Sends each installed applet as a string-to-string map under "applets". A response with code
     * 0 but a null or empty data list still goes to onFailure, with bizCode 0 and the server
     * message, so onResponse always receives at least one item.
     */
    fun checkInstalledAppletUpdated(installs: List<HashMap<String, String>>, onResponse: (List<PluginItemModel>) -> Unit, onFailure: ((HybridCode) -> Unit)? = null) {
        // Passed straight into the body and not copied, so the list and maps are serialized as
        // they stand when getRequestBuilder runs.
        val params = hashMapOf<String, Any>(
            "applets" to installs
        )
        okHttpClient.newCall(getRequestBuilder(
            "common.applet.checkInstalledAppletUpdated",
            params
        ).build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                HandlerUtils.runOnUIThread(object : Runnable {
                    override fun run() {
                        onFailure?.invoke(ApiErrCode().setBizMessage(e.message))
                    }
                })
            }

            override fun onResponse(call: Call, response: Response) {
                try {
                    val bodyString = response.body?.string()
                    // The empty-body case reports the HTTP reason phrase, the same as in
                    // httpClientNewCall.
                    if (bodyString.isNullOrEmpty()) {
                        HandlerUtils.runOnUIThread(object : Runnable {
                            override fun run() {
                                onFailure?.invoke(ApiErrCode().setBizMessage(response.message))
                            }
                        })
                    } else {
                        // Parsed as PluginListModel, whose data list is what the emptiness check
                        // below inspects.
                        val json = JSON.parseObject(bodyString, PluginListModel::class.java)
                        HandlerUtils.runOnUIThread(object : Runnable {
                            override fun run() {
                                if (json.code == 0) {
                                    // The code == 0 part repeats the outer test. The deciding
                                    // condition is a non-empty data list, and an empty list falls
                                    // to the else branch with bizCode 0.
                                    if (json.code == 0 && !json.data.isNullOrEmpty()) {
                                        onResponse(json.data)
                                    } else {
                                        onFailure?.invoke(ApiErrCode().setBizCode(json.code).setBizMessage(json.message))
                                    }
                                } else {
                                    onFailure?.invoke(ApiErrCode().setBizCode(json.code).setBizMessage(json.message))
                                }
                            }
                        })
                    }
                }catch (e: Exception) {
                    // Reading or parsing errors report only the exception message, with no
                    // bizCode.
                    HandlerUtils.runOnUIThread(object : Runnable {
                        override fun run() {
                            onFailure?.invoke(ApiErrCode().setBizMessage(e.message))
                        }
                    })

                }
            }
        })
    }

    /**
     * Sends an empty parameter map. Success needs code 0 and a non-empty icon list, so an empty
     * icon set is reported to onFailure and not passed to onResponse as an empty list.
     */
    fun getAppletIconList(onResponse: (List<PluginIconItemModel>) -> Unit, onFailure: ((HybridCode) -> Unit)? = null) {
        val params = hashMapOf<String, Any>()
        okHttpClient.newCall(getRequestBuilder(
            "common.applet.getAppletIconList",
            params
        ).build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                HandlerUtils.runOnUIThread(object : Runnable {
                    override fun run() {
                        onFailure?.invoke(ApiErrCode().setBizMessage(e.message))
                    }
                })
            }

            override fun onResponse(call: Call, response: Response) {
                try {
                    val bodyString = response.body?.string()
                    if (bodyString.isNullOrEmpty()) {
                        HandlerUtils.runOnUIThread(object : Runnable {
                            override fun run() {
                                onFailure?.invoke(ApiErrCode().setBizMessage(response.message))
                            }
                        })
                    }else {
                        // Parsed as PluginIconListModel on the callback thread, so a parse error
                        // goes to the catch block.
                        val json = JSON.parseObject(bodyString, PluginIconListModel::class.java)
                        HandlerUtils.runOnUIThread(object : Runnable {
                            override fun run() {
                                if (json.code == 0) {
                                    // Only the data check matters here because the outer branch
                                    // already fixed code to 0.
                                    if (json.code == 0 && !json.data.isNullOrEmpty()) {
                                        onResponse(json.data)
                                    } else {
                                        onFailure?.invoke(ApiErrCode().setBizCode(json.code).setBizMessage(json.message))
                                    }
                                } else {
                                    onFailure?.invoke(ApiErrCode().setBizCode(json.code).setBizMessage(json.message))
                                }
                            }
                        })
                    }
                }catch (e: Exception) {
                    HandlerUtils.runOnUIThread(object : Runnable {
                        override fun run() {
                            onFailure?.invoke(ApiErrCode().setBizMessage(e.message))
                        }
                    })

                }
            }
        })
    }

    /**
     * Looks up one applet by numeric id. The environment defaults to PROD, and its environment
     * property is what goes into the body. Success needs code 0 and a non-null data object, and
     * that object is the only value handed to onResponse.
     */
    fun getAppletInfo(appletId: Int, environment: AppletsEnvironment = AppletsEnvironment.PROD,onResponse: (PluginItemModel) -> Unit, onFailure: ((HybridCode) -> Unit)? = null) {
        // Both values go under interface.param, e.g. appletId 42 with the default gives
        // {"appletId": 42, "environment": PROD's environment value}.
        val params = hashMapOf<String, Any>(
            "appletId" to appletId,
            "environment" to environment.environment
        )
        okHttpClient.newCall(getRequestBuilder(
            "common.applet.getAppletInfo",
            params
        ).build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                HandlerUtils.runOnUIThread(object : Runnable {
                    override fun run() {
                        onFailure?.invoke(ApiErrCode().setBizMessage(e.message))

                    }
                })
            }

            override fun onResponse(call: Call, response: Response) {
                try {
                    val bodyString = response.body?.string()
                    if (bodyString.isNullOrEmpty()) {
                        HandlerUtils.runOnUIThread(object : Runnable {
                            override fun run() {
                                onFailure?.invoke(ApiErrCode().setBizMessage(response.message))
                            }
                        })
                    }else {
                        // The same PluginDetailsModel is used as in getAppletInfoByAppletId, whose
                        // data is a single PluginItemModel.
                        val json = JSON.parseObject(bodyString, PluginDetailsModel::class.java)
                        HandlerUtils.runOnUIThread(object : Runnable {
                            override fun run() {
                                if (json.code == 0) {
                                    // With a null data object the call is a failure carrying
                                    // bizCode 0, so the !! below cannot throw.
                                    if (json.code == 0 && json.data != null) {
                                        onResponse(json.data!!)
                                    } else {
                                        onFailure?.invoke(ApiErrCode().setBizCode(json.code).setBizMessage(json.message))

                                    }
                                } else {
                                    onFailure?.invoke(ApiErrCode().setBizCode(json.code).setBizMessage(json.message))

                                }
                            }
                        })
                    }
                }catch (e: Exception) {
                    HandlerUtils.runOnUIThread(object : Runnable {
                        override fun run() {
                            onFailure?.invoke(ApiErrCode().setBizMessage(e.message))

                        }
                    })

                }
            }
        })
    }

    /**
     * Same flow as getAppletInfo, but the string argument is sent as "packageId" to the
     * getAppletInfoByPackageId interface, not as "appletId".
     */
    fun getAppletInfoByAppletId(appletId: String,  environment: AppletsEnvironment = AppletsEnvironment.PROD,onResponse: (PluginItemModel) -> Unit, onFailure: ((HybridCode) -> Unit)? = null) {
        // environment.environment is sent just as getAppletInfo sends it, so the two lookups
        // differ only in the key and the interface name.
        val params = hashMapOf<String, Any>(
            "packageId" to appletId,
            "environment" to environment.environment
        )
        okHttpClient.newCall(getRequestBuilder(
            "common.applet.getAppletInfoByPackageId",
            params
        ).build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                HandlerUtils.runOnUIThread(object : Runnable {
                    override fun run() {
                        onFailure?.invoke(ApiErrCode().setBizMessage(e.message))

                    }
                })
            }

            override fun onResponse(call: Call, response: Response) {
                try {
                    val bodyString = response.body?.string()
                    if (bodyString.isNullOrEmpty()) {
                        HandlerUtils.runOnUIThread(object : Runnable {
                            override fun run() {
                                onFailure?.invoke(ApiErrCode().setBizMessage(response.message))
                            }
                        })
                    }else {
                        val json = JSON.parseObject(bodyString, PluginDetailsModel::class.java)
                        HandlerUtils.runOnUIThread(object : Runnable {
                            override fun run() {
                                if (json.code == 0) {
                                    // Null data with code 0 goes to onFailure with bizCode 0,
                                    // which keeps the !! on the next line from throwing.
                                    if (json.code == 0 && json.data != null) {
                                        onResponse(json.data!!)
                                    } else {
                                        onFailure?.invoke(ApiErrCode().setBizCode(json.code).setBizMessage(json.message))
                                    }
                                } else {
                                    onFailure?.invoke(ApiErrCode().setBizCode(json.code).setBizMessage(json.message))
                                }
                            }
                        })
                    }
                }catch (e: Exception) {
                    HandlerUtils.runOnUIThread(object : Runnable {
                        override fun run() {
                            onFailure?.invoke(ApiErrCode().setBizMessage(e.message))

                        }
                    })

                }
            }
        })
    }

    /**
     * Takes no parameters and returns the preload list. Its checks match getAppletIconList: code 0
     * and a non-empty list for success, and an empty list counts as failure.
     */
    fun getPreloadAppletList(onResponse: (List<PluginItemModel>) -> Unit, onFailure: ((HybridCode) -> Unit)? = null) {
        val params = hashMapOf<String, Any>()
        okHttpClient.newCall(getRequestBuilder(
            "common.applet.getPreloadAppletList",
            params
        ).build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                HandlerUtils.runOnUIThread(object : Runnable {
                    override fun run() {
                        onFailure?.invoke(ApiErrCode().setBizMessage(e.message))
                    }
                })

            }
            override fun onResponse(call: Call, response: Response) {
                try {
                    val bodyString = response.body?.string()
                    if (bodyString.isNullOrEmpty()) {
                        HandlerUtils.runOnUIThread(object : Runnable {
                            override fun run() {
                                onFailure?.invoke(ApiErrCode().setBizMessage(response.message))
                            }
                        })
                    }else {
                        // Parsed with the same PluginListModel as checkInstalledAppletUpdated, so
                        // both hand onResponse a List of PluginItemModel.
                        val json = JSON.parseObject(bodyString, PluginListModel::class.java)
                        HandlerUtils.runOnUIThread(object : Runnable {
                            override fun run() {
                                if (json.code == 0) {
                                    // The outer branch already made code 0, so an empty or null
                                    // list is the only way to reach the failure branch here.
                                    if (json.code == 0 && !json.data.isNullOrEmpty()) {
                                        onResponse(json.data)
                                    } else {
                                        onFailure?.invoke(ApiErrCode().setBizCode(json.code).setBizMessage(json.message))
                                    }
                                } else {
                                    onFailure?.invoke(ApiErrCode().setBizCode(json.code).setBizMessage(json.message))
                                }
                            }
                        })
                    }
                }catch (e: Exception) {
                    // A failure while reading or parsing the preload response reports only the
                    // exception message, the same as the other methods.
                    HandlerUtils.runOnUIThread(object : Runnable {
                        override fun run() {
                            onFailure?.invoke(ApiErrCode().setBizMessage(e.message))
                        }
                    })

                }
            }
        })
    }
}
