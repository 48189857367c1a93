/*
 * Room entities of the local cache and the plain values stored inside their columns. Room maps
 * each property to a column of the same name unless @ColumnInfo renames it, so SQL against these
 * tables must use the stored names: fullname, pendinginvite, starred, lastOpened and wikiId.
 * Values such as LikeCountResponse, Author or List<Category> are not types Room stores by itself,
 * so they reach the database only through type converters.
 */
package com.coyoapp.messenger.android.io.persistence.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.sqlite.db.SimpleSQLiteQuery
import androidx.sqlite.db.SupportSQLiteQuery
import com.coyoapp.messenger.android.io.model.receive.ImageUrls
import com.coyoapp.messenger.android.io.model.receive.LikeCountResponse
import com.coyoapp.messenger.android.io.model.receive.PermissionsResponse

/**
 * key, the only primary key, is also an SQLite keyword, so raw SQL quotes it in backticks, as
 * ConversationFilter does for its own table.
 */
@Entity(tableName = "attachment")
data class Attachment(
    @PrimaryKey val key: String,
    val parent: String,
    val type: String = "",
    val collection: Int = 0,
    val count: Int = 0,
    val channel: String? = null,
    val status: String? = null,
    val message: String? = null,
    val version: Long? = null,
    val data: String? = null,
    val name: String? = null,
    val url: String? = null,
)

/**
 * Filled by CommentResponse.toComment, which puts the target id into root. likes is one converted
 * value, not separate count columns.
 */
@Entity(tableName = "comment")
data class Comment(
    @PrimaryKey val id: String,
    val root: String? = null,
    val parent: String? = null,
    val authorId: String? = null,
    val text: String? = null,
    val created: Long = 0,
    val likes: LikeCountResponse? = null,
)

/**
 * Sets where a people row is listed locally; rows built without it count as ALL.
 */
enum class CommunityLocalType { MINE, ALL }

/**
 * Stored in people.pendinginvite; Community leaves it null unless it is given.
 */
enum class MembershipStatus { NONE, PENDING, APPROVED, ADMIN }

/**
 * Only a name; Community and Page keep lists of it as one converted column.
 */
data class Category(val name: String)

/** A community (or person) row of table `people`. */
@Entity(tableName = "people")
data class Community(
    @PrimaryKey val id: String,
    @ColumnInfo(name = "fullname") val name: String? = null,
    val displayName: String? = null,
    val localType: CommunityLocalType = CommunityLocalType.ALL,
    @ColumnInfo(name = "pendinginvite") val membershipStatus: MembershipStatus? = null,
    val description: String? = null,
    val isPublic: Boolean = false,
    val visibility: String? = null,
    val memberCount: Int = 0,
    val categories: List<Category>? = null,
    val lastopenedchat: Long = 0,
    val active: Boolean = false,
)

/** Searches conversations whose alias contains [term], newest first. */
class ConversationFilter(term: String) : SupportSQLiteQuery by SimpleSQLiteQuery(
    "SELECT `key`, alias FROM conversation WHERE alias LIKE ? ORDER BY modified DESC", arrayOf("%$term%")
)

/**
 * The primary key spans id and contentversion, so each content version of a file is a row of its
 * own. contentversion defaults to an empty string, so rows built without it share one key per id.
 * likeCount, likes and liked are separate fields, each set on its own.
 */
@Entity(tableName = "file_details", primaryKeys = ["id", "contentversion"])
data class FileDetails(
    val id: String,
    val parent: String,
    val name: String,
    val contentversion: String = "",
    val version: Long? = null,
    val modified: Long = 0,
    val url: String? = null,
    val likeCount: LikeCountResponse? = null,
    val likes: Int = 0,
    val liked: Boolean = false,
)

/** A page; its subscription flag is kept in column `starred`, its local version in `lastOpened`. */
@Entity(tableName = "page")
data class Page(
    @PrimaryKey val id: String,
    val name: String? = null,
    @ColumnInfo(name = "starred") val isSubscribed: Boolean = false,
    val isSubscriptionLocked: Boolean = false,
    @ColumnInfo(name = "lastOpened") val version: Long? = null,
    val status: String? = null,
    val description: String? = null,
    val categories: List<Category>? = null,
)

/** Sender, author, target or app that an article refers to. */
data class Author(
    val id: String = "",
    val typeName: String? = null,
    val displayName: String? = null,
    val displayNameInitials: String? = null,
    val color: String? = null,
    val imageUrls: ImageUrls = ImageUrls(),
    val params: Map<String, String>? = null,
)

data class SubscriptionInfo(val subscribed: Boolean = false)

/**
 * Article fields carried inside a timeline payload; target, app and sender all share the Author
 * shape.
 */
data class ArticleTimelineData(
    val id: String,
    val typeName: String? = null,
    val title: String? = null,
    val timestamp: Long? = null,
    val target: Author? = null,
    val app: Author? = null,
    val summary: String? = null,
    val teaserImage: String? = null,
    val teaserImageSmall: String? = null,
    val sortOrder: Int? = null,
    val sender: Author? = null,
    val subscriptionInfo: SubscriptionInfo? = null,
)

/** Payload of a timeline item, stored as JSON in `timeline.timeline`. */
data class TimelineData(val text: String? = null, val article: ArticleTimelineData? = null, val images: List<ImageUrls>? = null, val share: TimelineData? = null)

/**
 * appId is stored in column wikiId. Like counts exist twice here: likeCount as one converted
 * value, and likes as a plain column that defaults to 0.
 */
@Entity(tableName = "wiki_article")
data class WikiArticle(
    @PrimaryKey val id: String,
    @ColumnInfo(name = "wikiId") val appId: String? = null,
    val articleId: String? = null,
    val senderId: String? = null,
    val parentId: String? = null,
    val title: String? = null,
    val wikiArticles: Long? = null,
    val author: Author? = null,
    val modified: Long? = null,
    val permissions: PermissionsResponse? = null,
    val likeCount: LikeCountResponse? = null,
    val flag: Boolean? = false,
    val likes: Int? = 0,
    val commentCount: Int? = 0,
)

/**
 * Keyed by widget id alone; wikiId is a plain column, so finding a wiki's widgets means querying
 * on it.
 */
@Entity(tableName = "wiki_article_widget")
data class WikiArticleWidget(@PrimaryKey val id: String, val wikiId: String, val title: String? = null, val key: String? = null, val url: String? = null)
