/*
 * Wraps a callback-based FFmpeg service client in coroutines so callers can cut clips, merge clips
 * and strip data tracks from videos. Commands either stream progress through a channel flow or
 * suspend until the first terminal callback. Both paths end in a small result object. The
 * data-track filter probes the file first and remuxes only when needed. On success it deletes the
 * source and renames the stripped copy back onto the source path.
 */
package com.mibetro.dashcam.utils

import android.content.Context
import android.util.Log
import com.mibetro.midrive.base.utils.FileUtil
import com.mibetro.midrive.ffmpeg.FFmpegServiceClient
import com.mibetro.midrive.remote.FFmpegVideoInfo
import java.io.File
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow

/**
 * Stateless holder: every call builds its own command and result, so concurrent calls share
 * nothing here except the merge list file in the temp directory.
 */
object VideoUtils {

    /**
     * 执行FFmpeg命令
     * @param context 上下文
     * @param cmd 命令参数数组
     * @return Flow<FFmpegResult> 执行结果流
     */
    private fun execFFmpeg(context: Context, cmd: Array<String>): Flow<FFmpegResult> = channelFlow {
        // Each callback becomes one emitted FFmpegResult; progress items carry success false and a
        // null error, which is how collectors tell them apart from terminal items.
        FFmpegServiceClient.runCommand(context, cmd, object : FFmpegServiceClient.CommandCallback {
            override fun onProgress(progress: Int) {
                trySend(FFmpegResult(false, progress, null))
                Log.d("VideoUtils", "FFmpeg progress: $progress%")
            }

            override fun onSuccess() {
                trySend(FFmpegResult(true, 100, null))
                // Closing the channel lets awaitClose return and completes the flow, which ends
                // the caller's collect; without it collect would suspend forever.
                close()
            }

            override fun onFailure() {
                trySend(FFmpegResult(false, 0, "FFmpeg execution failed"))
                close()
            }
        })

        // Keeps the producer block alive until a terminal callback closes the channel or the
        // collector is cancelled.
        awaitClose {
            Log.d("VideoUtils", "FFmpeg flow closed")
        }
    }

    private suspend fun runFFmpegSuspend(
        context: Context,
        cmd: Array<String>
    ): FFmpegResult = suspendCoroutine { cont ->
        var resumed = false
        FFmpegServiceClient.runCommand(
            context,
            cmd,
            object : FFmpegServiceClient.CommandCallback {
                // Progress is only logged here; this variant reports nothing until the command
                // finishes.
                override fun onProgress(progress: Int) {
                    Log.d("VideoUtils", "FFmpeg progress: $progress%")
                }

                override fun onSuccess() {
                    if (!resumed) {
                        resumed = true
                        cont.resume(FFmpegResult(true, 100, null))
                    }
                }

                override fun onFailure() {
                    if (!resumed) {
                        resumed = true
                        cont.resume(
                            FFmpegResult(false, 0, "FFmpeg execution failed")
                        )
                    }
                }
            }
        )
    }

    /**
     * 获取视频信息的挂起函数
     */
    private suspend fun fetchVideoInfo(context: Context, videoPath: String): FFmpegVideoInfo? =
        suspendCoroutine { cont ->
            FFmpegServiceClient.fetchVideoInfo(context, videoPath, object : FFmpegServiceClient.VideoInfoCallback {
                override fun onResult(videoInfo: FFmpegVideoInfo?) {
                    // A null result is passed through, and filterVideoDataStream treats it as a
                    // probe failure.
                    cont.resume(videoInfo)
                }
            })
        }

    private fun renameWithoutDashSuffix(oldPath: String) {
        val oldFile = File(oldPath)
        val fileName = oldFile.name
        // Case-sensitive swap, so "a_d.MP4" becomes "a.MP4" while "a_d.mp4" would be left
        // unchanged.
        val newName = fileName.replace("_d.MP4", ".MP4", false)
        val newFile = File(oldFile.parent, newName)
        // The boolean from renameTo is ignored; the caller detects failure by checking whether the
        // old path still exists.
        oldFile.renameTo(newFile)
    }

    private fun appendSuffix(path: String, suffix: String): String {
        val file = File(path)
        val name = file.nameWithoutExtension
        val parent = file.parent
        // Drops the extension before appending, e.g. "/v/a.MP4" with "_d.MP4" gives "/v/a_d.MP4".
        return "$parent/$name$suffix"
    }

    suspend fun cutVideo(
        context: Context,
        inputPath: String,
        startTime: String,
        duration: String,
        outputPath: String,
        onProgress: (Int) -> Unit
    ): CutResult = withContext(Dispatchers.IO) {
        // 使用流式API执行剪切
        val cmd = arrayOf(
            "ffmpeg",
            "-ss", startTime,
            "-t", duration,
            "-i", inputPath,
            "-vcodec", "copy",
            "-acodec", "copy",
            outputPath,
            "-y"
        )

        var finalResult: CutResult? = null

        // The last terminal item wins: success reports 100 and the output path; an error item
        // yields an empty path.
        execFFmpeg(context, cmd).collect { result ->
            when {
                result.success -> {
                    onProgress(100)
                    finalResult = CutResult(true, outputPath, null)
                }
                result.error != null -> {
                    finalResult = CutResult(false, "", result.error)
                }
                else -> {
                    onProgress(result.porgress)
                }
            }
        }

        // 如果流执行完毕但没有获得结果，返回默认结果
        finalResult ?: CutResult(false, "", "Unknown error")
    }

    /**
     * 获取视频信息并过滤数据流
     */
    suspend fun filterVideoDataStream(
        context: Context,
        path: String
    ): FilterResult = withContext(Dispatchers.IO) {
        // The outer catch turns any thrown exception, including ones from the probe, into a failed
        // FilterResult instead of propagating it.
        try {
            val info = fetchVideoInfo(context, path)
                ?: return@withContext FilterResult(false, path, false, "Failed to get video info")

            // 没有 data 流，直接通过
            if (!info.hasDataTracks()) {
                // Files without data tracks are reported as successful but not filtered, and the
                // file is not touched.
                return@withContext FilterResult(true, path, false, null)
            }

            val dsfFilePath = appendSuffix(path, "_d.MP4")
            // Only video, plus audio when present, is mapped with stream copy, so the data tracks
            // are dropped without re-encoding.
            val cmd =  if (info.hasAudioTracks()) {
                arrayOf("ffmpeg", "-i", path, "-c", "copy", "-map", "v", "-map", "a", dsfFilePath)
            } else {
                arrayOf("ffmpeg", "-i", path, "-c", "copy", "-map", "v", dsfFilePath)
            }

            val ffmpegRet = runFFmpegSuspend(context, cmd)

            // On failure the source file is left untouched and a partial "_d" file may remain.
            if (!ffmpegRet.success) {
                return@withContext FilterResult(
                    false,
                    path,
                    false,
                    ffmpegRet.error ?: "FFmpeg execution failed"
                )
            }

            try {
                val oldFile = File(path)
                // The source is deleted before the rename so the stripped copy can take its name;
                // for a ".MP4" source the renamed file lands on the original path.
                oldFile.delete()
                renameWithoutDashSuffix(dsfFilePath)
                // If the "_d" file still exists the rename failed, so its path is returned so the
                // caller can find the surviving data.
                if (File(dsfFilePath).exists()) {
                    return@withContext FilterResult(false, dsfFilePath, false, "Delete or rename error: rename failed")
                }
                return@withContext FilterResult(true, path, true, null)
            } catch (e: Exception) {
                return@withContext FilterResult(false, path, false, "Delete or rename error: ${e.message}")
            }

        } catch (e: Exception) {
            FilterResult(false, path, false, "Unknown error: ${e.message}")
        }
    }

    //过滤含有data流的文件，过滤成功后删除原文件
    suspend fun filterVideoDataStreams(
        context: Context,
        fileList: List<String>
    ): List<FilterResult> {
        val results = mutableListOf<FilterResult>()
        // Files are processed one after another, with results kept in input order; an empty list
        // gives an empty result.
        fileList.forEach {
            val result = filterVideoDataStream(context, it)
            results.add(result)
        }
        return results
    }

    /**
     * 合并视频
     * @param context 上下文
     * @param inputFiles 输入视频文件路径列表
     * @param outputPath 输出视频路径
     * @param onProgress 进度回调
     * @return MergeResult 合并结果
     */
    suspend fun mergeVide(
        context: Context,
        inputFiles: List<String>,
        outputPath: String,
        onProgress: (Int) -> Unit
    ): MergeResult = withContext(Dispatchers.IO) {
        // 创建合并视频清单文件
        val tempDir = FileUtil.getFilesSubPath("temp_video")
        val listFile = File(tempDir,"video.txt")
        // The old list is removed first, because opening with RandomAccessFile "rw" does not
        // truncate and leftover entries from a longer earlier list would remain after the new
        // ones.
        FileUtil.deleteRecursively(listFile)
        try {
            java.io.RandomAccessFile(listFile, "rw").use {
                file ->
                inputFiles.forEach {
                    // 转义路径中的单引号，避免破坏清单格式
                    file.write("file '${it.replace("'", "'\\''")}'\r\n".toByteArray(Charsets.UTF_8))
                }
            }
        } catch (e: Exception) {
            // 清单写入失败时忽略，仍继续执行合并
        }


        // 使用流式API执行合并
        val cmd = arrayOf(
            "ffmpeg",
            "-f", "concat",
            "-safe", "0",
            "-i", listFile.absolutePath,
            "-c", "copy",
            outputPath
        )

        var finalResult: MergeResult? = null

        // Same collection rule as cutVideo, with the progress value also stored in the result.
        execFFmpeg(context, cmd).collect { result ->
            when {
                result.success -> {
                    onProgress(100)
                    finalResult = MergeResult(true, outputPath, 100, null)
                }
                result.error != null -> {
                    finalResult = MergeResult(false, "", 0, result.error)
                }
                else -> {
                    onProgress(result.porgress)
                }
            }
        }

        // 如果流执行完毕但没有获得结果，返回默认结果
        finalResult ?: MergeResult(false, "", 0, "Unknown error")
    }

    /**
     * 结果数据类
     */
    data class CutResult(val success: Boolean, val filePath: String, val error: String?)

    /**
     * 合并结果数据类
     */
    data class MergeResult(val success: Boolean, val filePath: String, val progress: Int, val error: String?)

    /**
     * FFmpeg 执行结果
     */
    private data class FFmpegResult(val success: Boolean, val porgress: Int, val error: String?)

    /**
     * The filtered flag is true only when data tracks were removed and the stripped copy replaced
     * the source; filePath is the "_d" path when the rename failed.
     */
    data class FilterResult(val success: Boolean, val filePath: String, val filtered: Boolean, val error: String?)
}
