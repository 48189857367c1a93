/*
 * Room access to chat rows plus a message count per chat. Results come as RxJava, Paging and
 * LiveData streams that Room refreshes when their tables change.
 */
package app.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Query
import app.entity.Chat

@Dao
abstract class ChatDao:EntityDao<Chat>(){

    @Query("DELETE FROM chat WHERE id = :id")
    abstract suspend fun deleteChat(id: String)

    @Query("SELECT * FROM chat WHERE parent = :chats AND type = :query LIMIT 1")
    abstract fun pagedChats(chats: String, query: String): io.reactivex.Observable<Chat>

    /**
     * Paging source for a parent's chats, most recently modified first.
     */
    @Query("select * from chat where parent = :userId order by modified desc")
    abstract fun pagedByParent(userId: String): androidx.paging.DataSource.Factory<Int, Chat>

    /**
     * Counts the parent's messages whose status is 0 or 1; the LiveData updates when messages
     * changes.
     */
    @Query("select count(*) from messages where parent = :key and (status = 1 or status = 0)")
    abstract fun observeChat(key: String):LiveData<Long>
}
