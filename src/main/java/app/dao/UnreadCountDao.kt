/*
 * Counts unread_counts rows for an id, and sums their total column.
 */
package app.dao

import androidx.room.Dao
import androidx.room.Query
import app.entity.UnreadCount

@Dao
abstract class
UnreadCountDao:EntityDao<UnreadCount>() {
    // Counts rows, not their totals; an unknown id gives 0.
    @Query("SELECT count(id) as total FROM unread_counts where id = :id order by rowid desc")
    abstract fun countUnread(id: String):Int

    @Query("SELECT sum(total) as total FROM unread_counts where id = :id order by rowid desc")
    abstract fun countTotal(id: String):Int
}
