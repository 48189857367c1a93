package app.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.paging.DataSource
import androidx.room.Query
import androidx.room.Transaction
import app.channels.ChannelWithMembers
import app.entity.ChannelRead
import app.entity.Message
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single

@Dao
abstract class MessageDao : EntityDao<Message>() {
    @Query("SELECT * FROM messages WHERE parent = :channelId AND id = :messageId")
    abstract fun getMessage(channelId: String, messageId: String): Single<Message>

    /** Creation time of the channel's newest message (empty list for an empty channel). */
    @Query("SELECT created FROM messages WHERE parent = :channelId ORDER BY created DESC LIMIT 1")
    abstract fun observeLatestMessageTimes(channelId: String): Observable<List<Long>>

    @Query("SELECT * FROM messages WHERE parent = :channelId ORDER BY created")
    abstract fun observeMessages(channelId: String): LiveData<List<Message>>

    /** Id of the oldest message of the channel that someone other than [me] sent after [since]. */
    @Query("SELECT id FROM messages WHERE parent = :channelId AND created > :since AND sender != :me ORDER BY created LIMIT 1")
    abstract fun findFirstUnread(channelId: String, since: Long, me: String): Maybe<String>

    /** The channel's messages of [types] ("voice", "image", "file"), newest first. */
    @Query("SELECT * FROM messages WHERE parent = :channelId AND type IN (:types) ORDER BY created DESC")
    abstract fun pagedByType(channelId: String, vararg types: String): DataSource.Factory<Int, Message>

    @Transaction
    @Query("SELECT * FROM chat WHERE id = :channelId")
    abstract fun observeWithMembers(channelId: String): LiveData<ChannelWithMembers?>

    @Transaction
    @Query("SELECT * FROM chat WHERE parent = :userId ORDER BY modified DESC")
    abstract fun pagedWithMembers(userId: String): DataSource.Factory<Int, ChannelWithMembers>
}

@Dao
abstract class ChannelReadDao : EntityDao<ChannelRead>() {
    /** The read record of [contactId] for the channel; lastRead 0 (never read) while none is stored. */
    @Query("SELECT :channelId AS channelId, :contactId AS contactId, coalesce(max(lastRead), 0) AS lastRead FROM channel_read WHERE channelId = :channelId AND contactId = :contactId")
    abstract fun observeChannelRead(channelId: String, contactId: String): Observable<ChannelRead>
}
