/*
 * Suspend read of every list row; the result is an empty list when the table is empty.
 */
package app.dao

import androidx.room.Dao
import androidx.room.Query
import app.entity.ListEntity

@Dao
abstract class ListDao:EntityDao<ListEntity>() {
    @Query("select * from list")
    abstract suspend fun fetchAll():List<ListEntity>
}
