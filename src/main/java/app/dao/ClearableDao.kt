/*
 * Deletes every messages row whose parent equals the key; runs blocking on the caller's thread.
 */
package app.dao

import androidx.room.Dao
import androidx.room.Query
import app.entity.Clearable

@Dao
abstract class ClearableDao: EntityDao<Clearable>(){
    @Query("delete from messages where parent = :key;")
    abstract fun clearFor(key: String)
}
