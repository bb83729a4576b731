/*
 * Wraps a list of Mai2AppLanguage entries; equality compares the lists element by element.
 */
package com.mibetro.dashcam.model

data class  LanguageBean (val  appLanguages:List<Mai2AppLanguage>) {
}
