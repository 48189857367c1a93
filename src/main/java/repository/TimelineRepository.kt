/*
 * Writes timeline items and their likes, comment counts, subscriptions and permissions into a
 * local table. A private helper moves each write onto the IO dispatcher. It also remembers the
 * owner of the user's own timeline.
 */
package repository

import app.dao.LikeableTimelineDao
import app.entity.TimelineItem
import com.coyoapp.messenger.android.io.model.receive.LikeCountResponse
import com.coyoapp.messenger.android.io.model.receive.PermissionsResponse
import com.coyoapp.messenger.android.io.model.receive.TimelineItemResponse
import com.coyoapp.messenger.android.io.persistence.data.TimelineData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Local copy of the timelines: one row per item and timeline owner ("owner:itemId"). */
class TimelineRepository(private val dao: LikeableTimelineDao) {
    /** Owner of the user's own timeline, as last loaded. */
    @Volatile
    var senderId: String? = null
        /**
         * Written only through setTimelineSenderId or saveItems.
         */
        private set

    fun setTimelineSenderId(id: String) {
        senderId = id
    }

    suspend fun saveItems(items: List<TimelineItemResponse>, senderId: String, isUserTimeline: Boolean) = io {
        // Only a save of the user's own timeline changes senderId; items of other timelines are
        // stored but leave it alone.
        if (isUserTimeline) this.senderId = senderId
        // For example, owner u1 and item p9 give the key u1:p9.
        dao.upsertAll(items.map { it.toTimelineItem().copy(timelineKey = "$senderId:${it.id}") })
    }

    suspend fun updateLikes(id: String, likes: LikeCountResponse?) = io { dao.setLikesById(id, likes) }

    suspend fun setCommentCount(id: String, count: Int) = io { dao.setCommentCountById(id, count) }

    suspend fun setSubscribed(id: String, subscribed: Boolean) = io { dao.setSubscribedById(id, subscribed) }

    suspend fun deleteItem(id: String) = io { dao.deleteById(id) }

    suspend fun updatePermissions(item: TimelineItem, permissions: PermissionsResponse) =
        io { dao.setPermissionsById(item.id, permissions, item.data ?: TimelineData()) }

    /**
     * withContext suspends the caller until block finishes on an IO thread, then returns its
     * value.
     */
    private suspend fun <T> io(block: () -> T) = withContext(Dispatchers.IO) { block() }
}
