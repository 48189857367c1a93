/*
 * Request bodies sent to the server, turned into JSON field by field by the client's Gson
 * converter.
 */
package com.coyoapp.messenger.android.io.model.send

import com.coyoapp.messenger.android.io.model.LinkPreviewResponse

/**
 * attachments may be null, but webPreviews must always be given, even when its list is null.
 */
data class CreateTimelinePostRequest(
    val senderId: String,
    val data: TimelineMessageData,
    val targetIds: List<String>,
    val type: String,
    val attachments: List<SendMessageRequest.Attachment>?,
    val webPreviews: WebPreviewsRequest
)

data class TimelineMessageData(val message: String?)

data class WebPreviewsRequest(val linkPreviews: List<LinkPreviewResponse>?)

data class SendMessageRequest(val message: String?) {
    data class Attachment(val id: String)
}

data class RegisterDeviceRequest @JvmOverloads constructor(
    val deviceName: String,
    val pushToken: String,
    val platform: String = "ANDROID"
)

data class ChangePasswordRequest(val oldPassword: String, val newPassword: String)

data class CreateChannelRequest(val memberIds: List<String>)
