/*
 * Holds one app language entry: its key, title, description and needTranslate value.
 */
package com.mibetro.midrive.app.model

data class AppLanguage(
    val description: String,
    val languageKey: String,
    val needTranslate: Int,
    val title: String
)
