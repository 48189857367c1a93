/*
 * Room access to contact rows as UserData: lookups by id in suspend, blocking and LiveData forms,
 * name updates, deletions, and a paged list of active contacts. pagedActiveContacts builds that
 * list as raw SQL and runs it through pagedQuery, which Room invalidates on any UserData change.
 * observeContactById wraps the LiveData lookup so observers only ever receive contacts that exist.
 */
package app.dao

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.map
import androidx.paging.DataSource
import androidx.room.Dao
import androidx.room.Query
import androidx.room.RawQuery
import androidx.room.Transaction
import androidx.sqlite.db.SimpleSQLiteQuery
import androidx.sqlite.db.SupportSQLiteQuery
import app.entity.UserData

@Dao
abstract class ContactDao: EntityDao<UserData>() {
    /**
     * Room runs this read in a transaction; it returns null for an unknown id.
     */
    @Transaction
    @Query("select * from contact where `id` = :id")
    abstract suspend fun fetchContact(id: String): UserData?

    @Query("select * from contact where `id` = :id")
    abstract fun findContact(id: String): UserData?

    @Query("select * from contact where `id` in (:ids)")
    abstract fun findContacts(ids: List<String>): List<UserData>

    /**
     * Emits at most limit active users, sorted by displayName ignoring case, and emits again when
     * contact changes.
     */
    @Query("SELECT id, displayName FROM contact WHERE active = 1 ORDER BY displayName COLLATE NOCASE LIMIT :limit")
    abstract fun observeUsers(limit: Int): io.reactivex.Observable<List<model.User>>

    @Query("update contact set firstName = :name where `id` is :id")
    abstract fun updateName(id: String, name: String)

    @Query("UPDATE contact SET displayName = :displayName Where `id` is :id")
    abstract fun updateDisplayName(id: String, displayName: String)

    /**
     * filter is spliced in as a SQL boolean expression, in the form ContactNameFilter returns.
     * sortOrder sits directly before lastName, so it must be empty or end with a comma, for
     * example 'displayName COLLATE NOCASE ASC, '. Ties then fall back to last name and first name,
     * ignoring case.
     */
    fun pagedActiveContacts(filter: String, sortOrder: String) =
        SimpleSQLiteQuery("SELECT * FROM contact WHERE active = 1 AND $filter ORDER BY $sortOrder lastName COLLATE NOCASE ASC, firstName COLLATE NOCASE ASC")
            .run(::pagedQuery)

    @Query("select * from contact where `id` = :id")
    abstract fun loadContact(id: String): LiveData<UserData?>

    @Query("select * from contact where `id` = :id")
    abstract fun loadContactById(id: String): LiveData<UserData?>

    /**
     * @see pagedActiveContacts
     */
    @RawQuery(
        observedEntities = [UserData::class]
    )
    /**
     * Invalidated whenever UserData rows change, so the paging source reloads.
     */
    abstract fun pagedQuery(
        rawQuery: SupportSQLiteQuery
    ): DataSource.Factory<Int, UserData>

    @Query("Delete from contact where `id` = :id")
    abstract fun deleteContact(id: String)

    /**
     * Removes every contact whose id is not listed. An empty list becomes 'not in ()', which is
     * true for every row, so all contacts are deleted.
     */
    @Query("delete from contact where `id` not in (:except)")
    abstract fun deleteContacts(except: List<String>)

    /**
     * Observes the contact with [id], skipping null entries of the source
     * and falling back to [UserData.EMPTY]
     */
    fun observeContactById(id: String): LiveData<UserData> {
        // This source LiveData emits null while the row is absent.
        val liveData = loadContactById(id)
        val result = MediatorLiveData<UserData>()
        result.addSource(liveData, object : Observer<UserData?> {
            override fun onChanged(value: UserData?) {
                // Nulls are dropped, so after a delete observers keep the last contact they saw,
                // and before the row first exists they receive nothing.
                if(value == null) return
                // postValue hands the value to the main thread later, and rapid successive values
                // may collapse into the last one.
                result.postValue(value)
            }
        })
        return result.map {
            it ?: UserData.EMPTY
        }
    }
}
