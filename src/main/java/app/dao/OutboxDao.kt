/*
 * Suspend lookups of outbox rows, oldest timestamp first, either by a LIKE pattern on type or by
 * id, with null when absent.
 */
package app.dao

import androidx.room.Dao
import androidx.room.Query
import app.entity.Outbox

@Dao
abstract class OutboxDao:EntityDao<Outbox>() {
    @Query("SELECT * FROM outbox WHERE type LIKE :id ORDER BY timestamp ASC")
    abstract suspend fun findOutbox(id: String): List<Outbox?>?

    @Query("SELECT * FROM outbox WHERE id = :id ORDER BY timestamp ASC")
    abstract suspend fun findOutboxItem(id: String):Outbox?
}
