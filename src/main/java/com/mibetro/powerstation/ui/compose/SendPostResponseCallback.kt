/*
 * Bridges sendPacket's reply callback to a suspended coroutine, resuming its continuation
 * successfully with the received StationMessage.
 */
package com.mibetro.powerstation.ui.compose

import com.mibetro.powerstation.protobuf.nano.PowerStationProto2.StationMessage
import kotlin.coroutines.Continuation

internal class SendPostResponseCallback(
    private val continuation: Continuation<StationMessage>
) : Function1<StationMessage, Unit> {

    override fun invoke(response: StationMessage) {
        continuation.resumeWith(Result.success(response))
    }
}
