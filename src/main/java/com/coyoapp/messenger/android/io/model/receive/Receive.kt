/*
 * Received models shared by the like, timeline and app code: a cached app row, like counts, target
 * and item types, permissions and image URLs.
 */
package com.coyoapp.messenger.android.io.model.receive

import androidx.room.Entity
import androidx.room.PrimaryKey

/** An app of a sender (page, workspace), cached in table `apps`. */
@Entity(tableName = "apps")
data class AppResponse(
    @PrimaryKey val id: String,
    val sender: String? = null,
    val senderType: String? = null,
    val senderSlug: String? = null,
    val senderName: String? = null,
    val slug: String? = null,
    val displayName: String? = null,
    val key: String? = null,
)

data class LikeCountResponse(val count: Int = 0, val likedBySender: Boolean = false)

/**
 * value is the string that LikeApi puts into its like and count requests.
 */
enum class TargetTypeEnum(val value: String) {
    TIMELINE_ITEM("timeline_item"), WIKI_ARTICLE("wiki_article"), BLOG_ARTICLE("blog_article"), COMMENT("comment")
}

enum class TimelineItemType { POST, BLOG, WIKI }

/**
 * Each flag stays null when it is not given, which is distinct from false.
 */
data class PermissionsResponse(val like: Boolean? = null, val comment: Boolean? = null, val delete: Boolean? = null)

data class ImageUrls(val avatar: String? = null, val cover: String? = null)
