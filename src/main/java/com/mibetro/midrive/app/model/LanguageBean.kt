/*
 * Wraps a mutable list of AppLanguage entries that can change after construction.
 */
package com.mibetro.midrive.app.model

data class LanguageBean(val appLanguages: MutableList<AppLanguage>)
