/*
 * Declares the Room tables and query result shapes used by the database and its DAOs. Each @Entity
 * class maps to the table named in its annotation, plain data classes receive query projections,
 * and PeopleContact maps a view. Nested API objects in columns such as likes, permissions and
 * timeline data go through the database's JSON converters. TimelineItem.Details joins one timeline
 * row with its like rows and attachments by timelineKey.
 */
package app.entity

import androidx.room.ColumnInfo
import androidx.room.DatabaseView
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.Relation
import com.coyoapp.messenger.android.io.model.receive.LikeCountResponse
import com.coyoapp.messenger.android.io.model.receive.PermissionsResponse
import com.coyoapp.messenger.android.io.model.receive.TargetTypeEnum
import com.coyoapp.messenger.android.io.model.receive.TimelineItemType
import com.coyoapp.messenger.android.io.persistence.data.Attachment
import com.coyoapp.messenger.android.io.persistence.data.Page
import com.coyoapp.messenger.android.io.persistence.data.TimelineData

/**
 * A channel row. MessageDao selects the chats whose parent equals a user id and orders them by
 * modified, newest first.
 */
@Entity(tableName = "chat")
data class Chat(
    @PrimaryKey val id: String,
    val parent: String,
    val type: String,
    val key: Long = 0,
    val active: Boolean = true,
    val modified: Long = 0,
)

/** A message of a channel ([parent] = channel id). */
@Entity(tableName = "messages")
data class Message(
    @PrimaryKey val id: String,
    val parent: String,
    val sender: String? = null,
    val text: String? = null,
    val status: Int = 0,
    val created: Long = 0,
    /** "voice", "file" or "image" for an attachment at [url], else a text message. */
    val type: String? = null,
    val url: String? = null,
)

/** Messages are what ClearableDao clears. */
typealias Clearable = Message

/** Up to which time [contactId] has read channel [channelId]. */
@Entity(tableName = "channel_read", primaryKeys = ["channelId", "contactId"])
data class ChannelRead(val channelId: String, val contactId: String, val lastRead: Long = 0)

/** Body of a channel-read request; kept until sent. */
@Entity(tableName = "channel_read_request")
data class ChannelReadRequest(@PrimaryKey val messageId: String = "", val timestamp: Long = 0)

/**
 * Stored in the contact table. Name fields are nullable, and active defaults to true.
 */
@Entity(tableName = "contact")
data class UserData(
    @PrimaryKey val id: String,
    val firstName: String? = null,
    val lastName: String? = null,
    val displayName: String? = null,
    val active: Boolean = true,
) {
    companion object {
        /**
         * One shared instance with an empty id and every other field at its default.
         */
        val EMPTY = UserData("")
    }
}

/**
 * Keyed by the numeric key; groupAlias is stored in the group_alias column.
 */
@Entity(tableName = "conversation")
data class Conversation(
    @PrimaryKey val key: Long,
    val alias: String? = null,
    @ColumnInfo(name = "group_alias") val groupAlias: String? = null,
    val type: String? = null,
    val count: Int = 0,
    val active: Boolean = true,
    val modified: Long = 0,
)

data class ConversationListItem(@Embedded val conversation: Conversation)

/**
 * A query projection carrying only key and alias; it is not a table.
 */
data class ConversationSearchResult(val key: Long, val alias: String?)

@Entity(tableName = "draft")
data class Draft(@PrimaryKey val id: String, val message: String? = null)

@Entity(tableName = "groups")
data class Group(@PrimaryKey val id: String, val name: String? = null)

/**
 * Defaults resolve in parameter order, so realTargetId copies id and timelineKey joins senderId
 * and id. For example, senderId "u1" and id "t9" give "u1:t9", and a null senderId gives
 * "null:t9". Because timelineKey is the primary key, the same id can have one row per sender.
 */
@Entity(tableName = "timeline")
data class TimelineItem(
    val id: String,
    val type: TimelineItemType,
    val senderId: String? = null,
    val targetType: TargetTypeEnum = TargetTypeEnum.TIMELINE_ITEM,
    val realTargetId: String = id,
    val isSubscribed: Boolean = false,
    @ColumnInfo(name = "timeline") val data: TimelineData? = null,
    val permissions: PermissionsResponse? = null,
    val likes: LikeCountResponse? = null,
    val liked: Boolean = false,
    val comments: Int = 0,
    val pinned: Boolean = false,
    val modified: Long = 0,
    /** One row per item and timeline owner. */
    @PrimaryKey val timelineKey: String = "$senderId:$id",
) {
    /**
     * Read-only alias for data.
     */
    val timelineData get() = data

    /**
     * Room fills likeRows with the TimelineLike rows whose timeline_id equals this item's
     * timelineKey, and attachments with the Attachment rows whose parent equals it. Each relation
     * is loaded by an extra query.
     */
    data class Details(
        @Embedded val item: TimelineItem,
        @Relation(parentColumn = "timelineKey", entityColumn = "timeline_id") val likeRows: List<TimelineLike>,
        @Relation(parentColumn = "timelineKey", entityColumn = "parent") val attachments: List<Attachment>,
    )
}

@Entity(tableName = "timeline_comment")
data class TimelineComment(@PrimaryKey val id: String, val root: String)

/**
 * Like state per likeId. timeline_id links the row to TimelineItem.timelineKey through Details.
 */
@Entity(tableName = "timeline_likes")
data class TimelineLike(
    @PrimaryKey val likeId: String,
    @ColumnInfo(name = "timeline_id") val timelineId: String,
    val liked: Boolean = false,
    val likes: LikeCountResponse? = null,
)

@Entity(tableName = "list")
data class ListEntity(@PrimaryKey val id: String, val name: String? = null)

/**
 * Links a user to a group; pendinginvite defaults to "member" and flags to 0.
 */
@Entity(tableName = "group_membership")
data class Membership(
    @PrimaryKey val id: String,
    val userId: String,
    val groupId: String,
    val pendinginvite: String = "member",
    val flags: Int = 0,
)

/**
 * A projection for member queries; every field except id is nullable.
 */
data class MemberInfo(
    val id: String,
    val userId: String?,
    val groupId: String?,
    val name: String? = null,
    val displayName: String? = null,
    val pendingInvites: Int? = null,
)

/**
 * The primary key is stored in the item_id column.
 */
@Entity(tableName = "notification_item")
data class NotificationCount(
    @PrimaryKey @ColumnInfo(name = "item_id") val itemId: String,
    val author: String? = null,
    val ref: Long = 0,
    val position: Int = 0,
    val last: Int = 0,
    val filter: Int = 0,
)

@Entity(tableName = "outbox")
data class Outbox(@PrimaryKey val id: String, val type: String, val timestamp: Long, val body: String? = null)

typealias PageEntity = Page

@Entity(tableName = "page_sync")
data class PageSync(@PrimaryKey val id: String, val type: String, val lastSync: Long = 0)

@Entity(tableName = "pending")
data class Pending(@PrimaryKey val id: String, val payload: String? = null)

@Entity(tableName = "profile")
data class Profile(@PrimaryKey val id: Long, val name: String? = null)

/**
 * An id of 0 lets SQLite assign the next row id on insert, so inserting the same key and term
 * twice creates two rows.
 */
@Entity(tableName = "searches")
data class Search(@PrimaryKey(autoGenerate = true) val id: Long = 0, val key: String, val term: String)

/**
 * Uses the same auto id as Search, so every insert adds a row.
 */
@Entity(tableName = "stats")
data class Stat(@PrimaryKey(autoGenerate = true) val id: Long = 0, val key: String, val timestamp: Long)

/**
 * Stored in job_queue. A new job starts not running, with status "ENQUEUED" and last set to 0.
 */
@Entity(tableName = "job_queue")
data class SyncJob(
    @PrimaryKey val id: String,
    val key: String? = null,
    val running: Boolean = false,
    val status: String = "ENQUEUED",
    val last: Long = 0,
)

/**
 * One row per type, holding the time that type was last updated.
 */
@Entity(tableName = "sync_state")
data class SyncState(@PrimaryKey val type: String, val updated: Long)

/** Ids marked as synced (table read by PageSyncDao.observeSynced). */
@Entity(tableName = "syncstate")
data class SyncedId(@PrimaryKey val update: String)

@Entity(tableName = "token")
data class Token(@PrimaryKey val key: String, val token: String)

/**
 * seq is the key, not id, so several rows may share one id.
 */
@Entity(tableName = "unread_counts")
data class UnreadCount(@PrimaryKey(autoGenerate = true) val seq: Long = 0, val id: String, val total: Int = 0)

/** Which managers an article's community has. */
@Entity(tableName = "community", primaryKeys = ["articleId", "manager"])
data class CommunityManager(val articleId: String, val manager: String)

/**
 * A read-only view over the id and localType columns of the people table.
 */
@DatabaseView(viewName = "view_people_contacts", value = "SELECT p.id, p.localType FROM people p")
data class PeopleContact(val id: String, val localType: String)
