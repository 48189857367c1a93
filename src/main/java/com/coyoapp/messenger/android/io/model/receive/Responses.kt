/*
 * Response bodies of the API layer; timeline items and comments convert themselves into their
 * stored forms.
 */
package com.coyoapp.messenger.android.io.model.receive

import app.entity.TimelineItem
import com.coyoapp.messenger.android.io.persistence.data.Comment
import com.coyoapp.messenger.android.io.persistence.data.SubscriptionInfo
import com.coyoapp.messenger.android.io.persistence.data.TimelineData

/**
 * One page of a paged list: the items of this page plus the total count across all pages.
 */
data class ContentResponse<T>(val content: List<T>, val totalElements: Int)

data class SubscriptionsResponse(val senderId: String, val autoSubscribe: Boolean, val targetId: String? = null)

data class ArticleDetailsResponse(
    val subscriptionInfo: SubscriptionInfo?,
    val permissionsResponse: PermissionsResponse = PermissionsResponse()
)

data class TranslationResponse(val key: String, val translation: String)

/**
 * The token that getCsrfToken returns.
 */
data class CsrfTokenResponse(val token: String)

data class TimelineItemResponse(
    val id: String,
    val itemType: TimelineItemType,
    val senderId: String? = null,
    val targetType: TargetTypeEnum = TargetTypeEnum.TIMELINE_ITEM,
    val targetId: String? = null,
    val subscribed: Boolean = false,
    val data: TimelineData? = null,
    val permissions: PermissionsResponse? = null,
    val modified: Long = 0
) {
    /**
     * A missing targetId is replaced by the item's own id, so the stored item always has a target
     * id. Example: id "t1" with targetId null gives target "t1".
     */
    fun toTimelineItem() = TimelineItem(
        id, itemType, senderId, targetType, targetId ?: id, subscribed, data, permissions, modified = modified
    )
}

data class CommentResponse(
    val id: String,
    val targetId: String? = null,
    val parentId: String? = null,
    val authorId: String? = null,
    val message: String? = null,
    val created: Long = 0,
    val likes: LikeCountResponse? = null
) {
    /**
     * The mapping goes by position: targetId becomes the comment's root, parentId its parent and
     * message its text.
     */
    fun toComment() = Comment(id, targetId, parentId, authorId, message, created, likes)
}
