/*
 * Pairs an optional ChallengeAuth response and an optional reason with a state string, which is
 * free text; the companion lists state strings.
 */
package com.mibetro.dashcam.model

data class ChallengeAuthResultToFlutter(
    val response: ChallengeAuth? = null,
    val state: String,
    val reason: String? = null
) {
    companion object {
        const val success = "success"
        const val fail = "fail"
        const val errorNetwork = "errorNetwork"
        const val bindDevTooMuch = "bindDevTooMuch"
        const val notwarehoused = "notWarehoused"

        /**
         * This holds the same string as fail, so a receiver cannot tell the two states apart.
         */
        const val auth_fail = "fail"
    }
}
