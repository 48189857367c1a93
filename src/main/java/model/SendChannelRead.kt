package model

import app.entity.ChannelReadRequest

/** A channel-read marker to send; [EMPTY] stands for one that was not accepted. */
data class SendChannelRead(@JvmField val channelId: String, @JvmField val readRequest: ChannelReadRequest) {
    companion object {
        @JvmField
        val EMPTY = SendChannelRead("", ChannelReadRequest())
    }
}
