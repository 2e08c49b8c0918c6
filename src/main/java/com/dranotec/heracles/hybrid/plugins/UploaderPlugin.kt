/*
 * Uploads one local file to a URL given by an applet, streaming it through OkHttp as a POST or PUT
 * body and reporting to the script as it goes. uploadFile checks the JSON parameters, the method
 * and where the file lies, failing through callbackFailed with a msg. After these checks a
 * RequestBody reads the file in 4 KB chunks and sends an "update" event with percent progress
 * after each chunk. The request is enqueued; a "started" event follows at once, and the OkHttp
 * callback later sends either "finish" with the response text or a failure message. All events for
 * one upload go to the same jsCallback, so the script tells them apart by the event key.
 */
package com.dranotec.heracles.hybrid.plugins

import android.text.TextUtils
import android.util.Log
import com.dranotec.heracles.hybrid.HeraclesHybridManager
import com.dranotec.heracles.hybrid.HeraclesHybridUtils
import com.dranotec.heracles.hybrid.applets.AppletsManager
import com.dranotec.heracles.hybrid.base.BaseHybridPlugin
import com.dranotec.heracles.hybrid.base.HybridMethodParam
import com.dranotec.heracles.hybrid.base.HybridPluginMethod
import com.dranotec.heracles.hybrid.plugins.model.UploaderModel
import java.io.File
import java.io.IOException
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okio.BufferedSink

class UploaderPlugin(hybridPluginType: String) : BaseHybridPlugin(hybridPluginType) {

    override fun name(): String {
        return "uploader"
    }

    @HybridPluginMethod
    fun uploadFile(param: HybridMethodParam) {
        // A null model fails without a message; the later checks each send a msg map.
        val model = HeraclesHybridUtils.convertData(param.params, UploaderModel::class.java)
        if (model == null) {
            callbackFailed(param.jsCallback)
            return
        }
        if (TextUtils.isEmpty(model.url)) {
            callbackFailed(param.jsCallback, mapOf("msg" to "no upload url"))
            return
        }
        if (TextUtils.isEmpty(model.filepath)) {
            callbackFailed(param.jsCallback, mapOf("msg" to "no filepath"))
            return
        }

        // A new OkHttpClient is built for each call, so uploads share no connection pool or
        // settings.
        val client = OkHttpClient()
        val sourceFile = File(model.filepath);
        // Of the app's private files, an applet may upload only those in its own folder.
        val context = HeraclesHybridManager.getInstance().hostPlatformContext()
        val appletFolder = File(AppletsManager.getAppBasePath(context), param.id)
        // The same "file not exist" message covers a path that is not a regular file, is missing,
        // or for which isPrivateFileOutside returns true against base path/<id>.
        if (!sourceFile.isFile || !sourceFile.exists() || AppletsManager.isPrivateFileOutside(context, sourceFile, appletFolder)) {
            callbackFailed(param.jsCallback, mapOf("msg" to "filepath：${model.filepath},file not exist"))
            return
        }

        val requestBody: RequestBody = object : RequestBody() {
            override fun contentType(): MediaType? {
               // An empty contentType falls back to application/octet-stream; a string OkHttp
               // cannot parse gives null, so the body is sent without a media type.
               return (if (TextUtils.isEmpty(model.contentType)) "application/octet-stream" else model.contentType).toMediaTypeOrNull()
            }

            override fun contentLength(): Long {
                return sourceFile.length();
            }

            @Throws(IOException::class)
            override fun writeTo(sink: BufferedSink) {
                var byteCount = 0L
                sourceFile.inputStream().use { input ->
                    val buffer = ByteArray(4096) // 缓冲区大小
                    // The file length is the denominator for every progress value in this loop.
                    val fileLength = contentLength();
                    var read: Int
                    while (input.read(buffer).also { read = it } != -1) {
                        byteCount += read.toLong()
                        sink.write(buffer, 0, read);
                        // Multiplying before dividing keeps whole percents: a 10000-byte file
                        // sends 4096, 8192, then 10000 bytes, giving 40, 81 and 100.
                        val progress = (100 * byteCount / fileLength).toInt()
                        // Sent from the thread OkHttp writes the body on, once per chunk, so large
                        // files can repeat the same percent several times.
                        callbackSucceed(param.jsCallback, mapOf(
                                "event" to "update",
                                "progress" to progress
                        ))
                    }
                }
            }
        }

        val builder = okhttp3.Request.Builder().url(model.url);
        // Only "post"/"POST" and "put"/"PUT" are accepted; a mixed case such as "Post" or any
        // other method fails before anything is sent.
        if (TextUtils.equals("post", model.method) || TextUtils.equals("POST", model.method)) {
            builder.post(requestBody)
        } else if (TextUtils.equals("put", model.method) || TextUtils.equals("PUT", model.method)) {
            builder.put(requestBody);
        } else {
            callbackFailed(param.jsCallback, mapOf(
                    "msg" to "method invalidate!"
            ))
            return
        }
        // 发起上传请求
        val call = client.newCall(builder.build())
        // enqueue returns at once; both callbacks below run on an OkHttp worker thread.
        call.enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
                e.printStackTrace()
                callbackFailed(param.jsCallback, mapOf(
                        "msg" to e.toString()
                ))
            }

            override fun onResponse(call: okhttp3.Call, response: okhttp3.Response) {
                // A non-2xx status reports Response.toString() (protocol, code, message, URL) and
                // closes the response, since its body is never read.
                if (!response.isSuccessful) {
                    callbackFailed(param.jsCallback, mapOf(
                            "msg" to response.toString()
                    ))
                    response.close()
                } else {
                    // string() reads the whole body and closes it; a null body gives a null result
                    // in the finish event.
                    val result: String? = response.body?.string()
                    callbackSucceed(param.jsCallback, mapOf(
                            "event" to "finish",
                            "result" to result
                    ))
                    Log.d("UploaderPlugin", "${model.filepath} ---response--- $result")
                }
            }
        })

        // Sent after enqueue returns, so the script may receive it after the first "update"
        // events.
        callbackSucceed(param.jsCallback, mapOf(
                "event" to "started"
        ))

    }
}
