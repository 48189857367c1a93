/*
 * Reads the ids of stats rows whose key matches a LIKE pattern as an RxJava stream, and counts
 * rows newer than a timestamp.
 */
package app.dao

import androidx.room.Dao
import androidx.room.Query
import app.entity.Stat

@Dao
abstract class StatDao:EntityDao<Stat>() {
    @Query("SELECT id FROM stats WHERE id in (select id from stats where `key` like :key) ")
    abstract fun findIdsBy(key: String):io.reactivex.Observable<List<Long>>

    /**
     * The comparison is strict, so a row stamped exactly at time is excluded.
     */
    @Query("SELECT count(`key`) FROM stats WHERE timestamp > :time")
    abstract suspend fun countSince(time: Long):Int
}
