package com.coyoapp.messenger.android.io.model.receive

data class ChannelResponse(val id: String, val type: String, val modified: Long = 0)
