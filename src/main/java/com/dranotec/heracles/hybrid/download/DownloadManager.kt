package com.dranotec.heracles.hybrid.download

import com.dranotec.heracles.hybrid.code.DownloadApiErr
import com.dranotec.heracles.hybrid.code.DownloadIOErrCode
import com.dranotec.heracles.hybrid.code.HybridCode
import com.dranotec.heracles.hybrid.utils.HandlerUtils
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response

/**
 *  文件下载管理
 */
object DownloadManager {

    /**
     * Read chunk size in bytes. Progress is reported once per chunk read.
     */
    private const val DOWNLOAD_SIZE = 2048
    private val queueManager = DownloadQueueManager.getInstance()

    private fun getNameFromUrl(url: String) = url.substring(url.lastIndexOf("/") + 1)

    /**
     * 下载失败
     */
    internal fun onDownloadFailed(key: String, code: HybridCode) {
        // Callbacks run on the UI thread for every builder queued under the file's key (its full
        // path). The queue is removed only after all of them ran, so a later download of that file
        // starts a new request.
        HandlerUtils.runOnUIThread {
            //从队列中获取该任务的所有模块
            val queues = queueManager.queryQueues(key)
            queues?.forEach {
                it.onDownloadFailed?.invoke(code)
            }
            //移除队列
            queueManager.removeQueue(key)
        }
    }

    /**
     * 文件下载进度
     * @param key 目标文件的完整路径（队列的键）
     * @param progress 文件下载进度
     */
    internal fun onDownloadProgress(key: String, progress: Int) {
        HandlerUtils.runOnUIThread {
            //从队列中获取该任务的所有模块
            val queues = queueManager.queryQueues(key)
            queues?.forEach {
                it.onDownloadProgress?.invoke(progress)
            }
        }
    }

    /**
     * 下载成功回调
     * @param key 目标文件的完整路径（队列的键）
     * @param fileAbsolutePath 文件路径
     */
    internal fun onDownloadSuccess(key: String, fileAbsolutePath: String, fromCache: Boolean) {
        HandlerUtils.runOnUIThread {
            //从队列中获取该任务的所有模块
            val queues = queueManager.queryQueues(key)
            queues?.forEach {
                it.onDownloadSuccess?.invoke(fileAbsolutePath, fromCache)
            }
            //移除队列
            queueManager.removeQueue(key)
        }
    }

    /**
     * 下载文件方法
     * @param paramsBuilder 下载参数：文件地址、下载目录、文件名、网络框架类型及各回调
     */
    fun download(paramsBuilder: DownloadParamsBuilder) {
        // Downloads are keyed by the target file's full path. A second request for a file already
        // in flight gets onDownloadLoading instead of onDownloadPre and starts no request. It
        // receives the first request's outcome, and its own url and forceRefresh are not used.
        val cacheFile = File(paramsBuilder.fileDownloadPath, paramsBuilder.fileName)
        val key = cacheFile.absolutePath
        if (queueManager.isExistsQueue(key)) {
            //任务队列已存在相同的任务，不需要继续下载
            paramsBuilder.onDownloadLoading?.invoke()
            queueManager.addQueue(key, paramsBuilder)
            return
        }
        // onDownloadPre fires before the cache check, so a cache hit also gets it.
        paramsBuilder.onDownloadPre?.invoke()
        queueManager.addQueue(key, paramsBuilder)
        //如果文件存在,并且forceRefresh==false不需要强制更新,就直接回调
        if (paramsBuilder.forceRefresh == false && cacheFile.exists()) {
            // Reached only when forceRefresh is false and the file exists. Reports fromCache =
            // true without any network access.
            onDownloadSuccess(key, cacheFile.absolutePath, true)
            return
        }
        //缓存文件不存在 开始下载
        val builder = Request.Builder()
            .url(paramsBuilder.fileUrl)
        val request = builder.build()
        // enqueue runs the callback on an OkHttp worker thread, so the blocking reads below stay
        // off the UI thread.
        paramsBuilder.downloadHttpType.okhttpClient.newCall(request)
            .enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    onDownloadFailed(
                        key,
                        DownloadIOErrCode()
                    )
                }

                override fun onResponse(call: Call, response: Response) {
                    //检测返回值
                    val body = response.body
                    // A non-2xx status or a missing body reports DownloadApiErr carrying the HTTP
                    // status code.
                    if (!(response.isSuccessful && body != null)) {
                        onDownloadFailed(
                            key,
                            DownloadApiErr()
                                .setBizCode(response.code)
                                .setBizMessage("url->${response.request.url}，msg->${response.message}")
                        )
                        response.close()
                        return
                    }
                    //开始下载
                    //获取文件长度
                    val total = body.contentLength()
                    //临时文件对象
                    val tempFileName = "${paramsBuilder.fileName}.download"
                    // Data goes to "<fileName>.download" and is renamed only after the whole body
                    // is read. An interrupted download therefore never leaves a file under
                    // fileName that the cache check would accept.
                    val tempFile = File(paramsBuilder.fileDownloadPath, tempFileName)
                    //buffer
                    val buffer = ByteArray(DOWNLOAD_SIZE)
                    var len: Int
                    //创建目录否则会FileNotFoundException
                    isExistDir(paramsBuilder.fileDownloadPath)
                    var inputStream: InputStream? = null
                    var outputStream: FileOutputStream? = null
                    try {
                        //获取流
                        inputStream = body.byteStream()
                        //新建输出流往tempFile中写
                        outputStream = FileOutputStream(tempFile)
                        var downloadedBytes: Long = 0
                        while (-1 != inputStream.read(buffer).also { len = it }) {
                            //写文件,每次len<=buffer大小
                            outputStream.write(buffer, 0, len)
                            //更新进度
                            downloadedBytes += len.toLong()
                            //刷新进度条
                            val progress =
                                (downloadedBytes.toFloat() * 1.0F / total * 100).toInt()
                            // Percentage of contentLength, e.g. 6144 of 8192 bytes gives 75. An
                            // unknown length (-1) reports no progress.
                            if (total > 0) onDownloadProgress(key, progress)
                        }
                        //下载完成,刷新输出流
                        outputStream.flush()
                        // renameTo returns false rather than throwing. The temp file is then
                        // deleted and an IO error is reported.
                        if (tempFile.renameTo(cacheFile)) {
                            //重命名成功
                            onDownloadSuccess(
                                key,
                                cacheFile.absolutePath,
                                false
                            )
                        } else {
                            //重命名失败
                            //删除临时文件
                            tempFile.delete()
                            onDownloadFailed(
                                key, DownloadIOErrCode()
                                    .setBizMessage("下载文件重命名操作失败")
                            )
                        }
                    } catch (e: Exception) {
                        //删除临时文件
                        tempFile.delete()
                        // Any exception while reading or writing deletes the temp file and reports
                        // its message. This includes FileNotFoundException when the directory
                        // could not be created.
                        onDownloadFailed(
                            key, DownloadIOErrCode()
                                .setBizMessage(e.message)
                        )
                    } finally {
                        //关闭流
                        try {
                            // Close errors are ignored, and each stream has its own try, so both
                            // closes are always attempted.
                            inputStream?.apply { close() }
                        } catch (e: IOException) {
                        }
                        try {
                            outputStream?.apply { close() }
                        } catch (e: IOException) {
                        }
                    }
                }
            })
    }

    /****
     * 如果文件夹不存在 创建多个文件夹
     *
     * @param folderPath
     * 文件夹路径
     * @return 文件夹目录
     */
    fun isExistDir(folderPath: String): String {
        val file = File(folderPath)
        // mkdirs also returns false when the directory already exists. Neither result is checked,
        // and a missing directory surfaces as FileNotFoundException when the output stream opens.
        if (!file.mkdirs()) {
            file.mkdirs()
        }
        return file.absolutePath
    }

}
