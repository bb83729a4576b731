package com.mibetro.midrive.app.model

/**
 * Because selected is mutable and part of equals, toggling it changes the hash.
 */
data class MaiAppLanguage(
    val languageKey: String,  // 语言Key
    val title: String,    // 展示标题
    val description: String,  // 描述
    var selected: Boolean,     // 是否选中
)
