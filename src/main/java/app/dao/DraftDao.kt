/*
 * Suspend lookup of one draft by id, returning null when no draft has it.
 */
package app.dao

import androidx.room.Dao
import androidx.room.Query
import app.entity.Draft

@Dao
abstract class DraftDao:EntityDao<Draft>() {
    @Query("select * from draft where id = :id")
    abstract suspend fun findDraft(id: String):Draft?
}
