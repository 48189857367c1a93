/*
 * Room access to file_details rows, which hold both a likeCount column of type LikeCountResponse
 * and an integer likes column. updateLikeCount and setFlagAll override supertype members and write
 * into those columns. The rest are lookups, a paged listing, and counts by parent and name
 * pattern.
 */
package app.dao

import androidx.paging.DataSource
import androidx.room.Dao
import androidx.room.Query
import app.likes.LikeCountTarget
import com.coyoapp.messenger.android.io.model.receive.LikeCountResponse
import com.coyoapp.messenger.android.io.persistence.data.FileDetails
import kotlinx.coroutines.flow.Flow

@Dao
abstract class FileDao:EntityDao<FileDetails>(),
    LikeCountTarget,
    Likeable {
    /**
     * Watches only the row whose version is null; emits null if that row is absent.
     */
    @Query("select * from file_details where id = :id and version is null")
    abstract fun observeFile(id: String):Flow<FileDetails?>

    /**
     * name is a LIKE pattern, so '%' lists every file under the parent, newest modified first.
     */
    @Query("select * from file_details where parent = :parentId and name like :name order by modified desc")
    abstract fun pagedFiles(parentId: String, name: String):DataSource.Factory<Int, FileDetails?>

    /**
     * Delegates to storeLikeCount, which writes likeCount, not likes.
     */
    override fun updateLikeCount(id: String, likes: LikeCountResponse): Int {
        return storeLikeCount(id, likes)
    }

    @Query("update file_details set likeCount = :likes where id = :id")
    abstract fun storeLikeCount(id: String, likes: LikeCountResponse):Int

    /**
     * Writes the plain integer likes column, which is separate from likeCount.
     */
    @Query("update file_details set likes = :count where id = :id")
    abstract fun applyLikeCount(id: String, count: Int)

    /**
     * Picks the highest version among rows with this contentversion; returns null when none match.
     */
    @Query("select * from file_details where id = :id and contentversion = :version order by version desc limit 1")
    abstract suspend fun findFile(id: String, version: String):FileDetails?

    @Query("select likeCount from file_details where id = :id")
    abstract fun observeLikes(id: String):Flow<LikeCountResponse>

    @Query("select count(id) from file_details where parent = :parentId and name like :name")
    abstract fun countByParent(parentId: String, name: String):Int

    @Query("select count(id) from file_details where parent = :parentId and name like :name")
    abstract fun countByName(parentId: String, name: String):Int

    /**
     * Sets liked on every listed id in one statement; ids with no row are ignored.
     */
    @Query("update file_details set liked = :liked where id in (:ids)")
    abstract override fun setFlagAll(ids: List<String>, liked: Boolean)
}
