/*
 * Identifies a subscription by sender; the target, group and types are optional.
 */
package com.coyoapp.messenger.android.io.persistence.data

data class Subscription(
    val senderId: String,
    val targetId: String? = null,
    val targetType: String? = null,
    val groupId: String? = null,
    val senderType: String? = null
)
