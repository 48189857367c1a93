/*
 * Names three states, LOADING, FINISHED and IDLE, with no behaviour attached.
 */
package com.coyoapp.messenger.android.feature.channel.details.group

enum class GroupActionState { LOADING, FINISHED, IDLE }
