/*
 * Room access to page_sync rows and the page and syncstate tables they relate to, mostly as RxJava
 * streams. pagedSync runs SQL built by the caller and is invalidated on PageSync changes.
 * findSyncItems joins page and page_sync on id.
 */
package app.dao

import androidx.paging.DataSource
import androidx.room.Dao
import androidx.room.Query
import androidx.room.RawQuery
import androidx.sqlite.db.SupportSQLiteQuery
import app.entity.PageEntity
import app.entity.PageSync
import app.sync.PageSyncInfo
import app.sync.PageSyncSummary

@Dao
abstract class PageSyncDao:EntityDao<PageSync>() {
    /**
     * The query's columns must map to PageSyncInfo.
     */
    @RawQuery(observedEntities = [PageSync::class])
    abstract fun pagedSync(query: SupportSQLiteQuery):DataSource.Factory<Int, PageSyncInfo>

    /**
     * This is an inner join, so nothing comes back when either the page or its sync row is
     * missing.
     */
    @Query("SELECT r.id, r.status, s.type FROM page r, page_sync s WHERE s.id = :id AND r.id = s.id")
    abstract fun findSyncItems(id: String):io.reactivex.Observable<List<PageSyncSummary>>

    @Query("select * from page where id = :id")
    abstract fun pagedPageSync(id: String):DataSource.Factory<Int, PageEntity?>

    @Query("UPDATE page set lastOpened =:timestamp, status = :status where id = :id")
    abstract fun updateSync(id: String, timestamp: Long, status: String)

    @Query("select * from page_sync where id = :id")
    abstract fun findPageSync(id: String):io.reactivex.Observable<PageSync>

    /**
     * The Maybe reads once and completes empty when no sync row exists.
     */
    @Query("select lastSync from page_sync where id = :id")
    abstract fun observeTimestamp(id: String):io.reactivex.Maybe<Long>

    @Query("delete from page_sync where id = :id")
    abstract fun deletePageSync(id: String):Unit

    /**
     * The Single is true when any syncstate row has that update value and false otherwise; it
     * answers once.
     */
    @Query("select count(`update`) > 0 as synced from syncstate where `update` = :id")
    abstract fun observeSynced(id: String):io.reactivex.Single<Boolean>
}
