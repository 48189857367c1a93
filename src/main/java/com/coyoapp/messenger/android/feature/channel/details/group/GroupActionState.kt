package com.coyoapp.messenger.android.feature.channel.details.group

/** Progress of an action on a group (leaving it). */
enum class GroupActionState { LOADING, FINISHED, IDLE }
