/*
 * Room access to the timeline table, plus counts taken from timeline_likes, timeline_comment and
 * attachment. Rows are addressed either by timelineKey or by id. Flags, counts, likes and
 * permissions are updated in place, one column or a pair per statement. Details reads and the
 * Details paging source run in transactions. updateLikeCount, setLiked and setFlagAll override
 * supertype members.
 */
package app.dao

import androidx.lifecycle.LiveData
import androidx.paging.DataSource
import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction
import app.entity.TimelineItem
import app.likes.LikeCountTarget
import com.coyoapp.messenger.android.io.model.receive.LikeCountResponse
import com.coyoapp.messenger.android.io.model.receive.PermissionsResponse
import com.coyoapp.messenger.android.io.persistence.data.TimelineData

@Dao
abstract class LikeableTimelineDao:EntityDao<TimelineItem>(), LikeCountTarget, Likeable {
    /**
     * count(*) counts every timeline row.
     */
    @Query("select count(*) from timeline")
    abstract fun countAll():Int?

    @Query("select liked from timeline_likes where timeline_id = :id")
    abstract fun countLikes(id: String):Int

    /**
     * Counts the timeline_comment rows rooted at the id.
     */
    @Query("select count(id) from timeline_comment where root = :id")
    abstract fun countComments(id: String):Int

    /**
     * count(version) skips NULL versions, so only attachments with data and a version are counted.
     */
    @Query("select count(version) from attachment where parent = :id and data is not null")
    abstract fun countAttachments(id: String):Int

    /**
     * Returns null when no row has the timelineKey.
     */
    @Transaction
    @Query("select * from timeline where timelineKey = :id")
    abstract suspend fun findDetails(id: String):TimelineItem.Details?

    @Query("update timeline set comments = :count where timelineKey = :id")
    abstract fun setCount(id: String, count: Int)

    /**
     * Takes one timelineKey; setFlagAll does the same for a list of keys.
     */
    @Query("update timeline set liked = :liked where timelineKey = :id")
    abstract override fun setLiked(id: String, liked: Boolean)

    @Query("select likes from timeline where timelineKey = :id")
    abstract suspend fun fetchLikeCount(id: String): LikeCountResponse

    @Query("update timeline set pinned = :pinned where timelineKey = :id")
    abstract fun setPinned(id: String, pinned: Boolean)

    @Transaction
    @Query(
        "select * from timeline where timelineKey in (:ids) order by modified desc"
    )
    /**
     * ids are timelineKey values, and an empty list yields no items. Items are newest modified
     * first, and Room invalidates the source on timeline changes.
     */
    abstract fun pagedTimeline(ids: List<String>): DataSource.Factory<Int, TimelineItem.Details>

    /**
     * The subquery finds the timelineKey values of rows with this id, then loads those rows; the
     * result is null while none exist.
     */
    @Transaction
    @Query("select * from timeline where timelineKey in (select timelineKey from timeline where id = :id)")
    abstract fun observeDetails(id: String):LiveData<TimelineItem.Details?>

    /**
     * This is only an UPDATE: it returns the number of rows changed and gives 0 when no row has
     * the key, since no row is created.
     */
    @Query("update timeline set timeline = :item where timelineKey = :id")
    abstract suspend fun insert(id: String, item: TimelineData): Int

    /**
     * Writes permissions and timeline in one statement for the key.
     */
    @Query("update timeline set permissions = :item, timeline = :item2 where timelineKey = :id")
    abstract fun update(id: String, item: PermissionsResponse, item2: TimelineData): Int

    /**
     * Writes timeline.likes through applyLikeCount; refreshLikeCount targets timeline_likes
     * instead.
     */
    override fun updateLikeCount(id: String, likes: LikeCountResponse): Int {
        return applyLikeCount(id, likes)
    }

    @Query("update timeline set likes = :item where timelineKey = :id")
    abstract fun applyLikeCount(id: String, item: LikeCountResponse): Int

    /**
     * Matches on timeline_id, so every like row of that timeline entry gets the same value.
     */
    @Query("update timeline_likes set likes = :item where timeline_id = :id")
    abstract fun refreshLikeCount(id: String, item: LikeCountResponse): Int

    @Query("update timeline set liked = :liked where timelineKey in (:ids)")
    abstract override fun setFlagAll(ids: List<String>, liked: Boolean)

    /**
     * The LiveData emits again when timeline changes, and emits null for an unknown key.
     */
    @Transaction
    @Query("select likes from timeline where timelineKey = :id")
    abstract fun observeLikeCount(id: String):LiveData<LikeCountResponse?>

    /**
     * From here on, methods match by id rather than timelineKey, so one call updates every row
     * that shares the id.
     */
    @Query("update timeline set isSubscribed = :subscribed where id = :id")
    abstract fun setSubscribedById(id: String, subscribed: Boolean)

    @Query("update timeline set comments = :count where id = :id")
    abstract fun setCommentCountById(id: String, count: Int)

    /**
     * A null likes value stores NULL in the column.
     */
    @Query("update timeline set likes = :likes where id = :id")
    abstract fun setLikesById(id: String, likes: LikeCountResponse?)

    @Query("update timeline set permissions = :permissions, timeline = :data where id = :id")
    abstract fun setPermissionsById(id: String, permissions: PermissionsResponse, data: TimelineData)

    /**
     * Removes every row with the id, whatever its timelineKey.
     */
    @Query("delete from timeline where id = :id")
    abstract fun deleteById(id: String)

    /** The timeline of [owner], newest first (rows keyed "owner:itemId"). */
    @Query("select * from timeline where timelineKey like :owner || ':%' order by modified desc")
    abstract fun pagedByOwner(owner: String): DataSource.Factory<Int, TimelineItem>
}
