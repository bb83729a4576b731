/*
 * Groups three strings that travel together as one challenge-auth result.
 */
package com.mibetro.dashcam.model

data class ChallengeAuth(val btAesKey: String, val wifiPublicKey: String, val challengeRespBody: String)
