/*
 * Room queries and updates over the attachment table, addressed by key, by parent or by channel.
 * Counts are plain blocking calls and lookups are mostly suspend functions. Nothing here is
 * observed, so callers must query again after writes.
 */
package app.dao

import androidx.room.Dao
import androidx.room.Query
import com.coyoapp.messenger.android.io.persistence.data.Attachment

@Dao
abstract class AttachmentDao: EntityDao<Attachment>() {
    /**
     * Counts only attachments whose count column is above zero; a post with none gives 0.
     */
    @Query("SELECT count(*) FROM attachment WHERE parent = :postId and count > 0")
    abstract fun countForPost(postId: String):Int

    @Query("select count(key) from attachment where channel = :channelId")
    abstract fun countForChannel(channelId: String):Int

    /**
     * Returns the number of rows changed, which is 0 when no attachment has that key. Passing a
     * null message stores NULL in that column.
     */
    @Query("update attachment set status = :status, message = :message where `key` = :id")
    abstract fun updateStatus(id: String, status: String, message: String?):Int

    @Query("SELECT * FROM attachment WHERE `key` = :id")
    abstract suspend fun fetchById(id: String): Attachment?

    @Query("delete from attachment where `key` = :id")
    abstract suspend fun deleteAttachment(id: String)

    @Query("select * from attachment where `key` = :id")
    abstract suspend fun fetchByFileId(id: String):Attachment?

    @Query("SELECT coalesce(max(collection), 0) as maxCollection FROM attachment WHERE parent = :collectionId and type like :type")
    abstract suspend fun countByMessageAndType(collectionId: String, type: String):Int

    /**
     * Blocking call on the caller's thread; returns an empty list when the message has no
     * attachments.
     */
    @Query("SELECT * FROM attachment WHERE parent = :messageId")
    abstract fun findByMessage(messageId: String):List<Attachment>

    @Query("SELECT * FROM attachment")
    abstract suspend fun fetchAll(): List<Attachment>
}
