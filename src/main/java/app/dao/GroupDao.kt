/*
 * Reads groups rows either once through a suspend call or as RxJava and LiveData streams that Room
 * re-runs when groups changes.
 */
package app.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Query
import app.entity.Group

@Dao
abstract class GroupDao:EntityDao<Group>() {
    @Query("SELECT * FROM groups")
    abstract suspend fun fetchAllGroups(): List<Group>

    /**
     * Returns a list rather than one row, so an unknown id emits an empty list.
     */
    @Query("SELECT * FROM groups WHERE id = :id")
    abstract fun findGroup(id: String):io.reactivex.Observable<List<Group>>

    @Query("select * from groups")
    abstract fun findAllGroups():io.reactivex.Observable<List<Group>>

    @Query("SELECT * FROM groups WHERE id in (:ids)")
    abstract fun observeGroups(ids: List<String>):LiveData<List<Group?>?>
}
