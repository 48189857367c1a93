/*
 * Room reads and deletes for the apps table, by id or by sender. Rows come as one-shot suspend
 * fetches or as Flows that Room re-runs whenever apps changes. observeApp and observeBySender wrap
 * the raw Flows so repeated equal results are not emitted again.
 */
package app.dao

import androidx.room.Dao
import androidx.room.Query
import com.coyoapp.messenger.android.io.model.receive.AppResponse
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged

@Dao
abstract class AppResponseDao:EntityDao<AppResponse>() {

    /**
     * Room re-queries after every write to apps, even to other rows. distinctUntilChanged drops
     * emissions equal (by equals) to the previous one. A missing row emits null.
     */
    fun observeApp(appId: String):Flow<AppResponse?> = observeById(appId).distinctUntilChanged()

    /** Observes the AppResponse with [id] */
    @Query("SELECT * FROM apps WHERE id = :id")
    abstract fun observeById(id: String): Flow<AppResponse?>

    @Query("Select * from apps where id = :id")
    abstract suspend fun fetchById(id: String):AppResponse?

    @Query("delete from apps where id = :id")
    abstract suspend fun deleteApp(id: String)
    /**
     * Filters repeats like observeApp does; an unknown sender yields an empty list rather than
     * null.
     */
    fun observeBySender(senderId: String):Flow<List<AppResponse>> = observeAllBySender(senderId).distinctUntilChanged()
    @Query("select * from apps where sender = :id")
    abstract fun observeAllBySender(id: String):Flow<List<AppResponse>>

    @Query("select * from apps where sender = :id")
    abstract suspend fun fetchBySender(id: String):List<AppResponse>
}
