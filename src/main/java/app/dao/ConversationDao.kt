/*
 * Room access to conversation rows, with side queries on messages and chat. Lookups go by alias or
 * by key. List views use raw SQL run by pagedQuery, which Room invalidates on conversation
 * changes, and searchFiltered runs a ConversationFilter as its raw query. The keyed helpers return
 * RxJava types that Room emits again on table changes, except the Single, which answers once.
 */
package app.dao

import androidx.paging.DataSource
import androidx.room.Dao
import androidx.room.Query
import androidx.room.RawQuery
import androidx.room.Transaction
import androidx.sqlite.db.SupportSQLiteQuery
import app.entity.Conversation
import app.entity.ConversationListItem
import app.entity.ConversationSearchResult
import com.coyoapp.messenger.android.io.persistence.data.ConversationFilter
import kotlinx.coroutines.flow.Flow

@Dao
abstract class ConversationDao:EntityDao<Conversation>() {
    /**
     * Alias matching ignores ASCII case, so 'Team' finds 'team'.
     */
    @Query("SELECT * FROM conversation WHERE alias = :alias COLLATE NOCASE")
    abstract fun findByAlias(alias: String):Conversation

    /**
     * The raw query must select columns that map to ConversationListItem, and Room runs the read
     * in a transaction.
     */
    @Transaction
    @RawQuery(observedEntities = [Conversation::class])
    abstract fun pagedQuery(query: SupportSQLiteQuery): DataSource.Factory<Int, ConversationListItem>

    /**
     * The ConversationFilter object is itself the raw query, so its SQL decides which rows come
     * back; the columns must map to ConversationSearchResult.
     */
    @Transaction
    @RawQuery
    abstract suspend fun searchFiltered(query: ConversationFilter):List<ConversationSearchResult>

    @Query("delete FROM conversation WHERE `key` = :id")
    abstract fun deleteByKey(id: String)

    @Query("select count(id) from messages where parent = :id")
    abstract fun countMessages(id: String):Int

    /**
     * Zeroes the count column for the key and leaves the other columns unchanged.
     */
    @Query("update conversation set count = 0 where `key` = :id")
    abstract fun markRead(id: String)

    /**
     * At most one key comes back, so the list is empty or has one element; a non-empty list means
     * the conversation exists.
     */
    @Query("SELECT `key` FROM conversation where `key` = :id limit 1")
    abstract suspend fun loadIds(id: String):List<Long>

    @Query("SELECT `key` FROM conversation where `key` = :id limit 1")
    abstract fun observeIds(id: String):io.reactivex.Observable<List<Long>>

    /**
     * Gives the latest active chat of the type under the parent; the Observable emits again each
     * time chat changes.
     */
    @Query("SELECT key from chat where parent = :key and type = :type and active = 1 order by modified desc limit 1")
    abstract fun findKeyedValue(key: String, type: String):io.reactivex.Observable<Long>

    @Query(
        "SELECT count(key) from chat where parent = :key and type = :type and active = 1 order by modified desc"
    )
    /**
     * The Single answers once and does not follow later changes.
     */
    abstract fun observeCount(key: String, type: String):io.reactivex.Single<Int>

    /**
     * Matches only rows modified at or after since. When nothing matches, the Observable emits
     * nothing for that run.
     */
    @Query("SELECT group_alias FROM conversation where `key` = :key and type = :type and active = 1 and modified >= :since order by modified desc limit 1")
    abstract fun findNameByKey(key: String, type: String, since: Long):io.reactivex.Observable<String>

    /**
     * Returns null for an unknown key.
     */
    @Query("SELECT * FROM conversation WHERE `key` = :id")
    abstract fun findByKey(id: String):Conversation?

    @Query("SELECT count(`key`) FROM conversation")
    abstract fun observeCounts(): Flow<Int>
}
