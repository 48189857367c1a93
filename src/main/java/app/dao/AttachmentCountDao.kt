/*
 * Returns the highest collection value among attachments of the parent whose type matches the LIKE
 * pattern; coalesce makes it 0 when none match.
 */
package app.dao

import androidx.room.Dao
import androidx.room.Query
import com.coyoapp.messenger.android.io.persistence.data.Attachment

@Dao
abstract class AttachmentCountDao: EntityDao<Attachment>() {
    @Query("SELECT coalesce(max(collection), 0) as maxCollection FROM attachment WHERE parent = :collectionId and type like :type limit 1")
    abstract suspend fun countAttachments(collectionId: String,  type: String):Int
}
