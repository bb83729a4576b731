/*
 * Keeps a process-wide, in-memory record of viewed files, keyed by DashCamUtils.getFileName of the
 * given name, so inputs that map to the same key share one entry.
 */
package com.mibetro.dashcam.utils

import com.mibetro.midrive.base.utils.AppLogger

object ViewedFileTracker {
    private val viewedFiles = mutableMapOf<String, Boolean>()

    fun clearViewed(){
        viewedFiles.clear()
    }

    fun isViewed(fileName: String): Boolean {
        return try {
            // Unrecorded names read as false, and so does any exception from the key lookup.
            viewedFiles[DashCamUtils.getFileName(fileName)] == true
        } catch (e: Exception) {
            AppLogger.debug("isViewed error ===> ${e.message}")
            false
        }
    }

    fun setViewed(fileName: String, isViewed: Boolean = true) {
        viewedFiles[DashCamUtils.getFileName(fileName)] = isViewed
    }
}
