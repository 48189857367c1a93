/*
 * Suspend lookups in searches by key: findSearch returns one row or null, and findAllSearches
 * returns every matching row.
 */
package app.dao

import androidx.room.Dao
import androidx.room.Query
import app.entity.Search

@Dao
abstract class SearchDao:EntityDao<Search>() {
    @Query("SELECT * FROM searches WHERE key = :id")
    abstract suspend fun findSearch(id: String):Search?

    @Query("SELECT * FROM searches WHERE key = :id")
    abstract suspend fun findAllSearches(id: String):List<Search>
}
