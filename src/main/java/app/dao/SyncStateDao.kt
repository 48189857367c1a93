/*
 * Loads all sync_state rows and deletes stale ones.
 */
package app.dao

import androidx.room.Dao
import androidx.room.Query
import app.entity.SyncState

@Dao
abstract class SyncStateDao:EntityDao<SyncState>(){
    @Query("Select * from sync_state")
    abstract suspend fun loadAll(): List<SyncState>

    /**
     * updated is multiplied by 1000 before it is compared with the millisecond timestamp, so
     * updated 1000 becomes 1000000. Rows are deleted when their type is not listed or they are
     * older than timestamp.
     */
    @Query("Delete from sync_state where (type not in (:ids)) or (updated*1000 < :timestamp)")
    abstract suspend fun clearStale(ids: List<String>, timestamp: Long = System.currentTimeMillis())
}
