/*
 * Immutable value holder pairing the did and guidemode strings with integer module and type codes.
 */
package com.mibetro.dashcam.model

data class JumpNativeHomeBean(
    //需要跳转到 首页的did
    val did: String,
    val guidemode: String,
    val module: Int,
    val type: Int
)
