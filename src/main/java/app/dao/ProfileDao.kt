/*
 * Suspend reads and deletes over the profile table: read all rows, delete all, or delete one by
 * numeric id.
 */
package app.dao

import androidx.room.Dao
import androidx.room.Query
import app.entity.Profile

@Dao
abstract class ProfileDao:EntityDao<Profile>() {

    @Query("SELECT * FROM profile")
    abstract suspend fun fetchAllRecords(): List<Profile>

    @Query("DELETE FROM profile")
    abstract suspend fun clearAll()

    @Query("DELETE FROM profile WHERE id = :id")
    abstract suspend fun deleteById(id: Long)
}
