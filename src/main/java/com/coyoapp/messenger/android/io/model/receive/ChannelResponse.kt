/*
 * A received channel; modified and members default to 0 and an empty list when the channel is
 * built without them.
 */
package com.coyoapp.messenger.android.io.model.receive

import app.entity.UserData

data class ChannelResponse(val id: String, val type: String, val modified: Long = 0, val members: List<UserData> = emptyList())
