/*
 * Uploads a file as a multipart form POST through OkHttp, reporting progress and the outcome
 * through callbacks. uploadFile wraps the file in ProgressRequestBody, adds it under the form part
 * name "filename", and enqueues the request asynchronously. UploadCallback maps a transport
 * failure or the HTTP status to a (success, message) pair. The call is kept in activeCall so
 * cancelUpload can cancel it, and each new upload replaces that reference.
 */
package com.mibetro.dashcam.utils

import java.io.File
import java.io.FileInputStream
import java.io.IOException

import com.mibetro.midrive.base.utils.AppLogger

import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okio.BufferedSink

class FileUploader {

    private var activeCall: Call? = null

    /**
     * 取消上传
     */
    fun cancelUpload() {
        activeCall?.cancel()
    }


    /**
     * 上传文件
     */
    fun uploadFile(
        url: String,
        file: File,
        otaFileName: String,
        callback: (Boolean, String?) -> Unit,
        progressCallback: (Long, Long) -> Unit
    ) {
        AppLogger.debug("===> url:${url} otaFileName:${otaFileName} fileLength:${file.length()}")

        val client = OkHttpClient()

        val fileRequestBody = ProgressRequestBody(file, progressCallback)

        val requestBody = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("filename", otaFileName, fileRequestBody)
            .build()

        val request = Request.Builder()
            .url(url)
            .post(requestBody)
            .build()

        activeCall = client.newCall(request)
        activeCall?.enqueue(UploadCallback(callback))
    }

    /**
     * 上传回调
     */
    private class UploadCallback(private val callback: (Boolean, String?) -> Unit) : Callback {
        /**
         * OkHttp invokes these callbacks on its own background threads, so callers must switch
         * threads before touching UI.
         */
        override fun onFailure(call: Call, e: IOException) {
            AppLogger.debug("upload error ===> ${e.message}")
            callback(false, e.message)
        }

        override fun onResponse(call: Call, response: Response) {
            AppLogger.debug("upload result: ===> ${response.isSuccessful}  code:${response.code}")
            // The status is read after closing, which works because isSuccessful depends only on
            // the response code, not the body.
            response.close()
            if (response.isSuccessful) {
                callback(true, "upload success")
            } else {
                callback(false, "upload error")
            }
        }
    }

    /**
     * 进度请求体
     */
    private class ProgressRequestBody(
        private val file: File,
        private val progressCallback: (Long, Long) -> Unit
    ) : RequestBody() {

        /**
         * The same length feeds the Content-Length header and the total passed to
         * progressCallback.
         */
        override fun contentLength(): Long = file.length()

        override fun contentType(): MediaType? = "application/octet-stream".toMediaTypeOrNull()

        override fun writeTo(sink: BufferedSink) {
            // A 1 MiB chunk size means a 3.5 MiB file is written in four reads.
            val buffer = ByteArray(1024 * 1024) // 每次读取的 buffer 大小
            val inputStream = FileInputStream(file)
            var uploaded: Long = 0
            var lastReportedPercentage = System.currentTimeMillis()
            inputStream.use { input ->
                var read: Int
                while (input.read(buffer).also { read = it } != -1) {
                    sink.write(buffer, 0, read)
                    uploaded += read
                    val now = System.currentTimeMillis()
                    // Reports are throttled to at most one per 300 ms, measured from when writing
                    // starts. A small file written in under 300 ms gets no progress callback at
                    // all, and the last chunk may go unreported, so uploaded need not reach the
                    // total.
                    if(now-lastReportedPercentage >= 300) {
                        AppLogger.debug("upload progress ===> uploaded:$uploaded  length:${contentLength()}")
                        progressCallback(uploaded, contentLength())
                        lastReportedPercentage = now
                    }
                }
            }
        }
    }

}
