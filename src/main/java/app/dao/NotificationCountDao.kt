/*
 * Counts notification_item rows (all of them, per item id, and unread) and pages the contacts who
 * authored notifications for a target.
 */
package app.dao

import androidx.lifecycle.LiveData
import androidx.paging.DataSource
import androidx.room.Dao
import androidx.room.Query
import app.entity.NotificationCount
import app.entity.UserData

@Dao
abstract class NotificationCountDao:EntityDao<NotificationCount>() {
    @Query("SELECT count(item_id) FROM notification_item WHERE item_id = :id")
    abstract suspend fun countFor(id: String):Int

    /**
     * A row is unread when its position exceeds its own last plus filter.
     */
    @Query("SELECT count(i.item_id) FROM notification_item as i where (last + filter) < i.position")
    abstract suspend fun countUnread(): Int

    @Query("SELECT count(item_id) FROM notification_item")
    abstract suspend fun countAll(): Int

    /**
     * Gives contacts whose id is the author of a notification with this ref; the IN subquery lists
     * each contact once even if they have several notifications.
     */
    @Query("SELECT * FROM contact WHERE id IN (SELECT author FROM notification_item AS n WHERE ref = :targetId)")
    abstract fun pagedByTarget(targetId: Long): DataSource.Factory<Int, UserData>

    /**
     * LiveData form of countUnread, run again on notification_item changes.
     */
    @Query("SELECT count(i.item_id) as unread from notification_item as i where (last + filter) < i.position LIMIT 1")
    abstract fun observeCount():LiveData<Int>
}
