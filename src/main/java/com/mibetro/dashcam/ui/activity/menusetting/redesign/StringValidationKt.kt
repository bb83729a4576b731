package com.mibetro.dashcam.ui.activity.menusetting.redesign

/**
 * 校验字符串是否不为 null 也不为空白字符串
 */
fun isNotNullOrBlank(input: String?) = !input.isNullOrBlank()
