/*
 * Wraps the list of MaiAppLanguage entries under the appLanguages field.
 */
package com.mibetro.midrive.app.model

data class AppLanguageBean(
    val appLanguages: List<MaiAppLanguage>
)
