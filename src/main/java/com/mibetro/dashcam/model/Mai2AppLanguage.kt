/*
 * Immutable record of one language entry: three strings plus an integer needTranslate value.
 */
package com.mibetro.dashcam.model

data class Mai2AppLanguage (val description:String,val languageKey:String,

                            val needTranslate:Int,val title:String) {
}
