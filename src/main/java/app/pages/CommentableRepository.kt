/*
 * Stores comment counts for timeline items and tracks whether the user follows wiki articles.
 * updateComments groups items by target type, asks the API for one batch of counts per type, and
 * upserts the comments on the IO dispatcher. Subscription state lives in a concurrent map, and
 * each change copies the whole map into a LiveData that isSubscribed reads per id.
 */
package app.pages

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import app.dao.CommentDao
import app.entity.TimelineItem
import app.network.unwrap
import app.prefs.SharedPrefsStorage
import com.coyoapp.messenger.android.io.api.CoyoApiInterface
import com.coyoapp.messenger.android.io.model.receive.TargetTypeEnum.WIKI_ARTICLE
import com.coyoapp.messenger.android.io.persistence.data.Subscription
import com.coyoapp.messenger.android.io.persistence.data.WikiArticle
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Comments and the user's subscriptions of things that can be commented on. */
class CommentableRepository(
    private val api: CoyoApiInterface,
    private val prefs: SharedPrefsStorage,
    private val commentDao: CommentDao
) {
    /**
     * Holds the state that setState writes; toggleSubscription reads here, not from the LiveData,
     * which updates later.
     */
    private val states = ConcurrentHashMap<String, Boolean>()
    private val subscribed = MutableLiveData<Map<String, Boolean>>(emptyMap())

    /** Whether the user follows target [id]; null until fetched. */
    fun isSubscribed(id: String): LiveData<Boolean?> = subscribed.map { it[id] }

    /**
     * Example: two posts and one article make two API calls, one per type; a call whose unwrap
     * gives null is skipped for that type.
     */
    suspend fun updateComments(items: List<TimelineItem>) = items.groupBy { it.targetType }.forEach { (type, list) ->
        api.getCommentCounts(type.value, prefs.currentUserId, list.map { it.realTargetId }).unwrap()?.values
            ?.flatMap { page -> page.content.map { it.toComment() } }
            ?.let { withContext(Dispatchers.IO) { commentDao.upsertAll(it) } }
    }

    /**
     * Any non-2xx answer counts as not subscribed.
     */
    suspend fun fetchSubscribedState(article: WikiArticle) =
        setState(article.id, api.getSubscription(prefs.currentUserId, article.id).isSuccessful)

    suspend fun toggleSubscription(article: WikiArticle) {
        val userId = prefs.currentUserId
        // A state never fetched counts as not subscribed, so the first toggle subscribes.
        if (states[article.id] == true) {
            if (api.unsubscribeFromTarget(userId, article.id).isSuccessful) setState(article.id, false)
        } else if (api.subscribeToTarget(userId, Subscription(article.senderId ?: "", article.id, WIKI_ARTICLE.value)).isSuccessful) {
            setState(article.id, true)
        }
    }

    private fun setState(id: String, value: Boolean) {
        states[id] = value
        // postValue lets callers run off the main thread, and the copy keeps later map writes out
        // of the posted value.
        subscribed.postValue(HashMap(states))
    }
}
