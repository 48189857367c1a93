/*
 * Defines the Room database. The listed entity classes become its tables, PeopleContact becomes a
 * view, and JsonConverters turns nested API objects into JSON text columns and back. Room
 * generates the implementation of AppDatabase and of every DAO accessor, and DatabaseModule builds
 * the single instance and hands DAOs out from it. Each converter pair maps null to null, so a null
 * nested object is stored as SQL NULL.
 */
package app.db

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverter
import androidx.room.TypeConverters
import app.dao.*
import app.entity.*
import app.projection.LikeEntry
import com.coyoapp.messenger.android.io.model.receive.AppResponse
import com.coyoapp.messenger.android.io.model.receive.LikeCountResponse
import com.coyoapp.messenger.android.io.model.receive.PermissionsResponse
import com.coyoapp.messenger.android.io.persistence.data.*
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/** Stores the nested API objects of the entities as JSON. */
object JsonConverters {
    /**
     * One Gson instance is shared by all converters.
     */
    private val gson = Gson()
    /**
     * Holds the full generic type for List<Category>. Without it, type erasure hides the element
     * type from Gson, and it would build maps instead of Category objects.
     */
    private val categories = object : TypeToken<List<Category>>() {}.type

    /**
     * Serializes with Gson. toLikes reads the value back but first tries the whole string as an
     * Int: "7" becomes LikeCountResponse(7), while a JSON object fails toIntOrNull and goes
     * through Gson.
     */
    @TypeConverter @JvmStatic fun fromLikes(v: LikeCountResponse?): String? = v?.let(gson::toJson)
    /** A bare number (TimelineLikeDao.setCount) is the count. */
    @TypeConverter @JvmStatic fun toLikes(s: String?): LikeCountResponse? = s?.let { it.toIntOrNull()?.let(::LikeCountResponse) ?: gson.fromJson(it, LikeCountResponse::class.java) }
    @TypeConverter @JvmStatic fun fromPermissions(v: PermissionsResponse?): String? = v?.let(gson::toJson)
    @TypeConverter @JvmStatic fun toPermissions(s: String?): PermissionsResponse? = s?.let { gson.fromJson(it, PermissionsResponse::class.java) }
    @TypeConverter @JvmStatic fun fromTimelineData(v: TimelineData?): String? = v?.let(gson::toJson)
    @TypeConverter @JvmStatic fun toTimelineData(s: String?): TimelineData? = s?.let { gson.fromJson(it, TimelineData::class.java) }
    @TypeConverter @JvmStatic fun fromAuthor(v: Author?): String? = v?.let(gson::toJson)
    @TypeConverter @JvmStatic fun toAuthor(s: String?): Author? = s?.let { gson.fromJson(it, Author::class.java) }
    /**
     * Written as a JSON array and read back through the categories type token.
     */
    @TypeConverter @JvmStatic fun fromCategories(v: List<Category>?): String? = v?.let(gson::toJson)
    @TypeConverter @JvmStatic fun toCategories(s: String?): List<Category>? = s?.let { gson.fromJson(it, categories) }
}

/**
 * Room checks the schema hash when it opens the database, so changing any entity without raising
 * version makes opening an existing database fail. With exportSchema off, no schema file is
 * written at build time.
 */
@Database(
    version = 1,
    exportSchema = false,
    entities = [
        AppResponse::class, Attachment::class, Chat::class, Message::class, ChannelRead::class, ChannelReadRequest::class,
        Comment::class, LikeEntry::class, Community::class, CommunityManager::class, UserData::class, Conversation::class,
        Draft::class, FileDetails::class, Group::class, TimelineItem::class, TimelineComment::class, TimelineLike::class,
        ListEntity::class, Membership::class, NotificationCount::class, Outbox::class, Page::class, PageSync::class,
        Pending::class, Profile::class, Search::class, Stat::class, SyncJob::class, SyncState::class, SyncedId::class,
        Token::class, UnreadCount::class, WikiArticle::class, WikiArticleWidget::class,
    ],
    views = [PeopleContact::class],
)
/**
 * Applies JsonConverters to every entity, view and DAO of this database.
 */
@TypeConverters(JsonConverters::class)
abstract class AppDatabase : RoomDatabase() {
    /**
     * Room generates the body of each accessor, and callers obtain DAOs through these methods.
     */
    abstract fun appResponseDao(): AppResponseDao
    abstract fun attachmentDao(): AttachmentDao
    abstract fun attachmentCountDao(): AttachmentCountDao
    abstract fun chatDao(): ChatDao
    abstract fun clearableDao(): ClearableDao
    abstract fun messageDao(): MessageDao
    abstract fun channelReadDao(): ChannelReadDao
    abstract fun commentDao(): CommentDao
    abstract fun communityDao(): CommunityDao
    abstract fun contactDao(): ContactDao
    abstract fun conversationDao(): ConversationDao
    abstract fun draftDao(): DraftDao
    abstract fun fileDao(): FileDao
    abstract fun groupDao(): GroupDao
    abstract fun likeableTimelineDao(): LikeableTimelineDao
    abstract fun timelineLikeDao(): TimelineLikeDao
    abstract fun listDao(): ListDao
    abstract fun membershipDao(): MembershipDao
    abstract fun notificationCountDao(): NotificationCountDao
    abstract fun outboxDao(): OutboxDao
    abstract fun pageDao(): PageDao
    abstract fun pageSyncDao(): PageSyncDao
    abstract fun pendingDao(): PendingDao
    abstract fun profileDao(): ProfileDao
    abstract fun reservedDao(): ReservedDao
    abstract fun searchDao(): SearchDao
    abstract fun statDao(): StatDao
    abstract fun syncJobDao(): SyncJobDao
    abstract fun syncStateDao(): SyncStateDao
    abstract fun tokenDao(): TokenDao
    abstract fun unreadCountDao(): UnreadCountDao
    abstract fun wikiArticleDao(): WikiArticleDao
    abstract fun wikiWidgetDao(): WikiWidgetDao
}
