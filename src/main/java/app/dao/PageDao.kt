/*
 * Room access to page rows: a paging source with the highest id first, lookups by id, starred and
 * total counts, and one update of starred and lastOpened.
 */
package app.dao

import androidx.paging.DataSource
import androidx.room.Dao
import androidx.room.Query
import com.coyoapp.messenger.android.io.persistence.data.Page
import kotlinx.coroutines.flow.Flow

@Dao
abstract class PageDao:EntityDao<Page>() {
    @Query("SELECT * from page order by id desc")
    abstract fun pagedPages():DataSource.Factory<Int, Page>?

    @Query("UPDATE page SET starred = :starred, lastOpened = :timestamp WHERE id = :id")
    abstract fun updatePage(id: String, starred: Boolean, timestamp: Long)

    @Query("SELECT * FROM page WHERE id = :id")
    abstract suspend fun findPage(id: String):Page?

    @Query(
        "SELECT * FROM page WHERE id = :id"
    )
    /**
     * The Flow emits null while no page has the id.
     */
    abstract fun observePage(id: String):Flow<Page?>

    /**
     * Counts only pages with starred = 1; countAllPages counts every page.
     */
    @Query("SELECT count(id) FROM page where starred = 1 order by id desc")
    abstract fun countPages():Int

    @Query("SELECT count(id) FROM page")
    abstract fun countAllPages():Int
}
