package com.coyoapp.messenger.android.io.persistence.data

/** A user's subscription to a sender (page) or to one target of a sender. */
data class Subscription(
    val senderId: String,
    val targetId: String? = null,
    val targetType: String? = null,
    val groupId: String? = null,
    val senderType: String? = null
)
