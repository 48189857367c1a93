package com.coyoapp.messenger.android.feature.channel

/** Whether the channel list follows new messages or stays where the user (or the unread jump) put it. */
enum class ScrollBehavior { SCROLL_TO_LAST_MESSAGE, KEEP_POSITION }
