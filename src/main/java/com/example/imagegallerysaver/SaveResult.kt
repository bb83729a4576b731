/*
 * Holds the outcome of a save and flattens it into a HashMap keyed isSuccess, filePath and
 * errorMessage, keeping a null path or message as a null value.
 */
package com.example.imagegallerysaver

class SaveResult(isSuccess: Boolean, filePath: String? = null, errorMessage: String? = null) {
    var isSuccess: Boolean = isSuccess
    var filePath: String? = filePath
    var errorMessage: String? = errorMessage

    fun toMap(): HashMap<String, Any?> {
        val stringObjectHashMap = hashMapOf<String, Any?>()
        stringObjectHashMap["isSuccess"] = isSuccess
        stringObjectHashMap["filePath"] = filePath
        stringObjectHashMap["errorMessage"] = errorMessage;
        return stringObjectHashMap
    }
}
