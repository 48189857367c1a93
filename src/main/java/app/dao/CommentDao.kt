/*
 * Room reads and writes for comments, and for likes scoped to a target type and a context object.
 * Counts are plain blocking queries, and the like list is a Paging source ordered by author. Like
 * totals live in the comment's likes column as a LikeCountResponse value.
 */
package app.dao

import androidx.paging.DataSource
import androidx.room.Dao
import androidx.room.Query
import app.projection.LikeEntry
import com.coyoapp.messenger.android.io.model.receive.LikeCountResponse
import com.coyoapp.messenger.android.io.model.receive.TargetTypeEnum
import com.coyoapp.messenger.android.io.persistence.data.Comment

@Dao
abstract class CommentDao:EntityDao<Comment>() {
    /**
     * Returns null when no comment has the id; blocking.
     */
    @Query("select * from comment where id = :id")
    abstract fun findById(id: String):Comment?

    @Query("select count(id) from comment where root = :id")
    abstract fun countComments(id: String):Int

    /**
     * Counts direct replies by parent, whereas countComments counts by root.
     */
    @Query("select count(id) from comment where parent = :id")
    abstract fun countReplies(id: String):Int

    /**
     * Includes only rows with liked = 1, and authors sort ignoring case, so 'anna' and 'Anna' sort
     * together.
     */
    @Query("select * from likes where target = :type and contextObject = :id and liked = 1 order by author collate nocase")
    abstract fun pagedLikes(id: String, type: TargetTypeEnum):DataSource.Factory<Int, LikeEntry>

    @Query("select count(liked) from likes where target = :type and contextObject = :id and liked = 1")
    abstract fun countLikes(id: String, type: TargetTypeEnum):Int

    /**
     * Returns the number of rows changed, which is 0 when no comment has the id.
     */
    @Query("update comment set likes = :likes where id = :id")
    abstract fun updateLikeCount(id: String, likes: LikeCountResponse):Int

    @Query("select likes from comment where id = :id")
    abstract suspend fun fetchLikeCount(id: String): LikeCountResponse
}
