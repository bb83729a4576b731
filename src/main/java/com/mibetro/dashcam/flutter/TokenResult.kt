/*
 * Models a token fetch outcome: a token, a network failure, or a coded error.
 */
package com.mibetro.dashcam.flutter

import com.mibetro.dashcam.model.TutkToken

sealed class TokenResult {
    data class Success(val token: TutkToken) : TokenResult()
    data object NetworkError : TokenResult()
    data class Error(val code: Int, val message: String?) : TokenResult()
}
