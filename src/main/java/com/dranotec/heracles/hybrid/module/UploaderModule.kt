/*
 * Uploads a local file to an HTTP endpoint with OkHttp and reports every stage through one uni-app
 * JS callback. uploadFile checks the options and the file, then builds a streaming request body
 * that sends an "update" event for each chunk it writes. It selects POST or PUT, enqueues the call
 * without blocking and sends "started" right away. The final "finish" or error result comes later
 * from OkHttp's callback. Every report goes through callbackInvoke, which keeps the callback alive
 * so the same JS function can receive all of these events.
 */
package com.dranotec.heracles.hybrid.module

import android.text.TextUtils
import com.alibaba.fastjson.JSONObject
import com.dranotec.heracles.hybrid.HeraclesHybridManager
import com.dranotec.heracles.hybrid.applets.AppletsManager
import io.dcloud.feature.uniapp.annotation.UniJSMethod
import io.dcloud.feature.uniapp.bridge.UniJSCallback
import io.dcloud.feature.uniapp.common.UniModule
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okio.BufferedSink

/**
 * 上传基础模块，提供上传
 */
class UploaderModule : UniModule() {

    /**
     * 回传参数
     */
    @JvmOverloads
    fun callbackInvoke(
        callback: UniJSCallback,
        code: Int = 0,
        msg: String = "执行成功",
        map: Map<String, Any?>? = null
    ) {
        // The reply is {code, msg} plus a nested "data" object. "data" is added only when map is
        // non-null and non-empty, so the error replies carry no "data" key.
        val data = JSONObject()
        data["code"] = code
        data["msg"] = msg
        map?.let {
            if (it.isNotEmpty()) {
                val dataData = JSONObject()
                it.keys.forEach { key ->
                    dataData[key] = it[key]
                }
                data["data"] = dataData
            }
        }

        // 保持回调执行
        callback.invokeAndKeepAlive(data)
    }

    @UniJSMethod(uiThread = true)
    fun uploadFile(options: JSONObject, callback: UniJSCallback) {
        // Missing keys come back as null. TextUtils.isEmpty treats null as empty for url and
        // filepath. A null method falls into the invalid-method branch, and a null contentType
        // falls back to octet-stream.
        val url = options.getString("url")
        val filepath = options.getString("filepath")
        val method = options.getString("method")
        val contentType = options.getString("contentType")

        if (TextUtils.isEmpty(url)) {
            callbackInvoke(callback, -1, "no upload url")
            return
        }
        if (TextUtils.isEmpty(filepath)) {
            callbackInvoke(callback, -1, "no filepath")
            return
        }
        val client = OkHttpClient()
        val file = File(filepath.replace("file://", ""))
        // Of the app's private files, only those in the applets' folder may be uploaded.
        val context = HeraclesHybridManager.getInstance().hostPlatformContext()
        // The applets base path is the root that private files must stay inside.
        val appletsFolder = File(AppletsManager.getAppBasePath(context)!!)
        // If any of these three checks fails, the reply is the same "file not exist" message, even
        // when the file exists but lies outside the applets folder.
        if (!file.isFile || !file.exists() || AppletsManager.isPrivateFileOutside(context, file, appletsFolder)) {
            callbackInvoke(callback, -1, "filepath：$filepath,file not exist")
            return
        }
        val requestBody: RequestBody = object : RequestBody() {
            // Returning a real length lets OkHttp send a Content-Length header instead of using
            // chunked transfer.
            override fun contentLength(): Long {
                return file.length()
            }

            override fun contentType(): MediaType? {
                // An empty or missing contentType becomes application/octet-stream. A string that
                // cannot be parsed gives a null media type.
                return (if (TextUtils.isEmpty(contentType)) "application/octet-stream" else contentType).toMediaTypeOrNull()
            }

            // 重写 write 方法，会回调多次，用于监听上传的进度进行UI绑定
            @Throws(IOException::class)
            override fun writeTo(sink: BufferedSink) {
                FileInputStream(file).use { fis ->
                    val buffer = ByteArray(4096)
                    // Progress is the cumulative byte count as a whole percentage of the file
                    // length. For a 10000-byte file read in 4096-byte chunks, the events are 40,
                    // 81 and 100.
                    val length = contentLength()
                    var read: Int
                    var byteCount: Long = 0
                    while (fis.read(buffer).also { read = it } != -1) {
                        byteCount += read.toLong()
                        sink.write(buffer, 0, read)
                        val progress = (byteCount * 100 / length).toInt()
                        // Sent once per chunk, on the thread where OkHttp writes the body.
                        callbackInvoke(callback, 0, "执行成功",
                            mapOf(Pair("event", "update"), Pair("progress", progress))
                        )
                    }
                }
            }
        }
        val builder = Request.Builder()
        builder
            .url(url)
        // Only the exact spellings "post"/"POST" and "put"/"PUT" are accepted, so "Post" is
        // rejected. This check runs after the file checks.
        if (TextUtils.equals("post", method) || TextUtils.equals("POST", method)) {
            builder.post(requestBody)
        } else if (TextUtils.equals("put", method) || TextUtils.equals("PUT", method)) {
            builder.put(requestBody)
        } else {
            callbackInvoke(callback, -1, "method invalidate!")
            return
        }
        val request = builder.build()
        // The call runs asynchronously, and both callbacks run on OkHttp's dispatcher threads.
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                callbackInvoke(callback, -1, e.toString())
            }

            override fun onResponse(call: Call, response: Response) {
                // On a non-2xx status, the message is the Response's toString, and the body is
                // closed without being read.
                if (!response.isSuccessful) {
                    callbackInvoke(callback, -1, response.toString())
                    response.close()
                    return
                }
                // string() reads the whole body into memory and closes it.
                val result = response.body?.string()
                callbackInvoke(callback, 0, "执行成功",
                    mapOf(Pair("event", "finish"), Pair("result", result))
                )
            }
        })
        // Sent on the calling thread after the call is enqueued, not after the upload finishes.
        callbackInvoke(callback, 0, "执行成功",
            mapOf(Pair("event", "started"))
        )
    }
}
