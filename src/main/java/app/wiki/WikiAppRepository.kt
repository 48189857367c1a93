/*
 * Fetches an app's wiki articles and stores data that comes with them, and also defines shorter
 * aliases for the wiki repository and view models. getArticles loads the articles from the API,
 * hands a likes fetch result to DetailLikesMerger and a comment-count fetch to
 * WikiCommentCountCallback. It then upserts the articles' widgets and returns the list.
 * fetchSubArticles stores a parent's children through getArticles, while wikiArticles and
 * subArticles observe the stored rows.
 */
package app.wiki

import app.common.toWikiArticle
import app.dao.CommentDao
import app.dao.WikiArticleDao
import app.dao.WikiWidgetDao
import app.network.unwrap
import app.prefs.SharedPrefsStorage
import com.coyoapp.messenger.android.io.api.CoyoApiInterface
import com.coyoapp.messenger.android.io.model.receive.LikeCountResponse
import com.coyoapp.messenger.android.io.model.receive.WikiArticleResponse
import com.coyoapp.messenger.android.io.persistence.data.WikiArticle
import retrofit2.Response

typealias WikiRepository = WikiAppRepository
typealias WikiAppViewModel = WikiListViewModel
typealias WikiDetailsViewModel = WikiArticleViewModel

interface OnWikiClickListener {
    fun onArticleSelected(wikiArticle: WikiArticle)
}

/** Articles of wiki apps: fetched with their like and comment counts, kept in the article table. */
class WikiAppRepository(
    val api: CoyoApiInterface,
    val session: SharedPrefsStorage,
    val dao: CommentDao,
    val articleDao: WikiArticleDao,
    val widgetDao: WikiWidgetDao,
) {
    fun wikiArticles(appId: String) = articleDao.observeApp(appId)

    fun subArticles(parentId: String) = articleDao.observeChildren(parentId)

    suspend fun getArticles(appId: String, senderId: String?, parentId: String?, sortOrder: String? = null): List<WikiArticleResponse>? {
        // A failed call or null body returns null, so callers store nothing.
        val articles = api.getWikiArticles(appId, senderId, parentId, sortOrder).unwrap() ?: return null
        // An empty list returns early, without the like and comment-count requests.
        if (articles.isEmpty()) return articles
        @Suppress("UNCHECKED_CAST")
        DetailLikesMerger(WikiLikesFetch(this, articles).run() as Response<Map<String, LikeCountResponse?>?>, articles).merge()
        WikiCommentCountCallback(articles, this).run(WikiCommentCountFetch(this, articles).run() as Response<*>)
        // Articles with no widgets add nothing to the upsert.
        widgetDao.upsertAll(articles.flatMap { it.widgets.orEmpty() })
        return articles
    }

    /** Stores the children of [parentId]; [subArticles] shows them. */
    suspend fun fetchSubArticles(wikiId: String, parentId: String, sortOrder: String) {
        // No sender is passed, and a null result leaves the table unchanged.
        getArticles(wikiId, null, parentId, sortOrder)?.let { list -> articleDao.insertAll(list.map { it.toWikiArticle() }) }
    }
}
