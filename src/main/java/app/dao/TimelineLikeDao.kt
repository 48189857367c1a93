/*
 * Room access to timeline_likes rows, addressed by likeId or grouped by timeline_id. Lists come as
 * paging sources, either in rowid order or with liked rows first. Single values come as Flow or
 * LiveData. Like counts are written one row at a time, through updateLikeCount or in a batch
 * through applyLikeCounts.
 */
package app.dao

import androidx.lifecycle.LiveData
import androidx.paging.DataSource
import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction
import app.entity.TimelineLike
import app.likes.LikeCountTarget
import com.coyoapp.messenger.android.io.model.receive.LikeCountResponse
import kotlinx.coroutines.flow.Flow

@Dao
abstract class TimelineLikeDao:EntityDao<TimelineLike>(), LikeCountTarget,
    Likeable {
    @Query("select * from timeline_likes order by rowid")
    abstract fun pagedAll():DataSource.Factory<Int, TimelineLike>?

    @Query("Select * from timeline_likes where timeline_id = :id order by liked desc, rowid desc")
    abstract fun pagedItems(id: String):DataSource.Factory<Int, TimelineLike?>?

    @Query("Select * from timeline_likes where timeline_id = :id order by liked desc, rowid desc limit 1")
    abstract fun observeItems(id: String):Flow<TimelineLike?>

    /**
     * Delegates to applyLikeCount for the likeId.
     */
    override fun updateLikeCount(id: String, likes: LikeCountResponse): Int {
        return applyLikeCount(id, likes)
    }

    /**
     * Accepts null, which stores NULL in likes.
     */
    @Query("update timeline_likes set likes = :likes where likeId = :id")
    abstract fun applyLikeCount(id: String, likes: LikeCountResponse?):Int

    @Query("select count(liked) from timeline_likes where timeline_id = :id")
    abstract fun countFor(id: String):Int

    @Query("Select count(liked) from timeline_likes where timeline_id = :id")
    abstract fun countPending(id: String):Int

    /**
     * Counts rows with liked = 1; countTotal counts every row, and countAll skips rows whose liked
     * is NULL.
     */
    @Query("select count(liked) from timeline_likes where liked = 1")
    abstract fun countActive():Int

    @Query("select count(*) from timeline_likes")
    abstract fun countTotal():Int

    @Query("select count(liked) from timeline_likes")
    abstract fun countAll():Int

    /**
     * An empty id list updates nothing.
     */
    @Query("update timeline_likes set liked =:liked where likeId in (:id)")
    abstract override fun setFlagAll(id: List<String>, liked: Boolean)

    @Query("update timeline_likes set likes =:count where likeId = :id")
    abstract fun setCount(id: String, count: Int)
    /**
     * Each entry becomes its own UPDATE, so N entries run N statements, not wrapped in one
     * transaction here. Ids without a row are skipped silently.
     */
    fun applyLikeCounts(counts: Map<String, LikeCountResponse>) {
        for(id in counts.keys) {
            val data = counts[id]
            applyLikeCount(id, data)
        }
    }

    /**
     * The LiveData emits again when timeline_likes changes.
     */
    @Transaction
    @Query("select likes from timeline_likes where likeId = :id")
    abstract fun observeLikeCount(id: String):LiveData<LikeCountResponse>
}
