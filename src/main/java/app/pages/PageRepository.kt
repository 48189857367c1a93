/*
 * Fetches pages from the API, marks each with the current user's subscription state from a second
 * request, and stores the result in the local page DAO. subscribe and unsubscribe change the
 * server subscription first and touch the stored row only when that request succeeds. getPage
 * emits two loading states, refreshes the row from the server, then streams the stored row as
 * success or error. The nested paging source does the same feed-plus-subscriptions join with
 * blocking calls for search results. Database writes run inside coroutineCtx.
 */
package app.pages

import androidx.paging.PageKeyedDataSource
import androidx.paging.PagedList
import com.coyoapp.messenger.android.io.api.CoyoApiInterface
import com.coyoapp.messenger.android.io.model.receive.SubscriptionsResponse
import com.coyoapp.messenger.android.io.network.UnsuccessfulRequestException
import com.coyoapp.messenger.android.io.persistence.data.Page
import com.coyoapp.messenger.android.io.persistence.data.Subscription
import app.dao.AppResponseDao
import app.dao.PageDao
import app.errors.ErrorHandler
import app.network.unwrap
import app.prefs.SharedPrefsStorage
import app.resource.Resource
import app.ui.PageUiModel
import app.util.buildFilter
import app.wrappers.PageItemWrapper
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext

/**
 * Loads pages and their subscription state from the API and keeps them in the local page database.
 */
class PageRepository(val coyoApiInterface: CoyoApiInterface,
                     private val sharedPrefsStorage: SharedPrefsStorage,
                     private val errorHandler: ErrorHandler,
                     private val pageDao: PageDao,
                     private val appsDao: AppResponseDao,
                     private val coroutineCtx : CoroutineContext) {

    companion object {
        /**
         * Initial load hint is 30 (three pages of 10), page size and prefetch distance are 10, and
         * the size is uncapped.
         */
        val PAGING_CONFIG = PagedList.Config.Builder()
                .setEnablePlaceholders(true)
                .setInitialLoadSizeHint(10 * 3)
                .setPageSize(10)
                .setPrefetchDistance(10)
                .setMaxSize(Int.MAX_VALUE)
                .build()
    }

    /**
     * Any exception goes to errorHandler and yields an empty list; on success the returned list
     * has also been upserted.
     */
    suspend fun getPagesWithSubscription(offset: Int, limit: Int): List<Page> {
        return try {
            val pageFeed = coyoApiInterface.getPageFeed(
                    offset = offset,
                    limit = limit)
            // All ids are joined into one comma-separated string and sent as a single-element
            // list; if the body or content is null, the subscriptions request is skipped.
            val pageIds =  pageFeed.body()?.content?.map { it.id }?.joinToString(",")
            val subscribedPages = pageIds?.let {
                coyoApiInterface.getSubscriptions(userId = sharedPrefsStorage.currentUserId(), senderIds = listOf(it))
            }
            // Builds a map from sender id to subscription; for duplicate sender ids reduce keeps
            // the last one, e.g. two entries for "p1" leave the second.
            val subscribedPageIds = (subscribedPages?.body() ?: emptyList())
                    .groupingBy { item -> item.senderId }
                    .reduce { _, _, subscription -> subscription }

            (pageFeed.unwrap()?.content ?: emptyList())
                    .map { item ->
                        val (isItemSubscribed, autosubscribe) = subscribedPageIds[item.id]?.let {
                            // A page found in the map is subscribed with that entry's
                            // autoSubscribe; any other page gets (false, false).
                            true to it.autoSubscribe
                        } ?: false to false
                        PageItemWrapper(item, isItemSubscribed, autosubscribe).toPage() }
                    .apply {
                        // apply returns the mapped list itself, so callers get exactly what was
                        // upserted.
                        withContext(coroutineCtx) { pageDao.upsertAll(this@apply) }
                    }
        } catch (e: Exception) {
            errorHandler.handle(e)
            emptyList()
        }
    }

    /**
     * Sender and group id are both the page id; on a failed response nothing is stored and false
     * is returned.
     */
    suspend fun subscribe(page: Page) : Boolean {
        return coyoApiInterface.addSubscription(
                userId = sharedPrefsStorage.currentUserId(),
                body = Subscription(senderId = page.id, groupId = page.id, senderType = "page")
        ).let {
            if (!it.isSuccessful) {
                false
            } else {
                // Success marks the row starred with version + 1, so a null version becomes 1.
                withContext(coroutineCtx) { pageDao.updatePage(
                        id = page.id,
                        starred = true,
                        timestamp = (page.version ?: 0L) + 1L) }
                true
            }
        }
    }

    /**
     * A locked subscription returns false without any request; otherwise the current state is
     * toggled.
     */
    suspend fun updateSubscription(page: Page) = when {
        page.isSubscriptionLocked -> false
        page.isSubscribed -> unsubscribe(page)
        else -> subscribe(page)
    }

    suspend fun unsubscribe(page: Page) : Boolean {
        return coyoApiInterface.deleteSubscription(userId = sharedPrefsStorage.currentUserId(), pageId = page.id).let {
            if (!it.isSuccessful) {
                false
            } else {
                // The stored version drops by one, so a null version becomes -1.
                withContext(coroutineCtx) { pageDao.updatePage(
                        id = page.id,
                        starred = false,
                        timestamp = (page.version ?: 0L) - 1L) }
                true
            }
        }
    }

    /**
     * Cold flow: each collection makes one new getPage request.
     */
    private fun fetchRemotePage(pageId: String) = flow {
        emit(coyoApiInterface.getPage(pageId))
    }

    /**
     * Emission order is Loading(null), Loading with the stored row's current value, then either
     * Success or Error streams of the stored row.
     */
    fun getPage(pageId : String): Flow<Resource<Page>> = flow<Resource<Page>> {
        // Emit Empty Event (Loading)
        emit(Resource.Loading(null))

        // Emit Stored Resource
        emit(Resource.Loading(pageDao.observePage(pageId).first()))

        // Do Remote Request and Map to Page
        fetchRemotePage(pageId)
                .flowOn(coroutineCtx)
                .collect { response -> if (response.isSuccessful) {
                    // These single-value flows only rewrap the response; a null body emits nothing
                    // after the two loading states.
                    flow { emit(response) }.collect {
                        response.body()?.let { responseBody ->
                            flow { emit(responseBody) }.collect {
                                // The stored isSubscribed and isSubscriptionLocked carry over into
                                // the refreshed row; if no row exists, both are false.
                                withContext(coroutineCtx) { pageDao.findPage(pageId).let { old -> pageDao.upsert(PageItemWrapper(responseBody, old?.isSubscribed == true, old?.isSubscriptionLocked == true).toPage()) } }
                                // From here every change to the stored row is emitted as Success
                                // for as long as observePage keeps emitting.
                                emitAll(pageDao.observePage(pageId).map { page -> Resource.Success(page) })
                            }
                        }
                    }
                } else {
                    // The status message is captured before the stored row stream is mapped to
                    // Error, so each later row change carries the same message.
                    val errorMsg = response.message()
                    errorHandler.handle(UnsuccessfulRequestException)
                    emitAll(pageDao.observePage(pageId).map { page -> Resource.Error(errorMsg, page) })
                }
                }
    }

    /**
     * Pages through the page search results of the server, marking each page with its subscription state.
     */
    class PageSearchSource(private val searchTerm: String, private val pageRepository: PageRepository, private val categories: List<String>?, private val errorHandler: ErrorHandler) : PageKeyedDataSource<Int, PageUiModel>() {

        /**
         * The next key is params.key + 1 and becomes the offset of the next request; on an
         * exception, errorHandler is called and the callback is not.
         */
        override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, PageUiModel>) {
            try {
                callback.onResult(fetchPage(offset = params.key, searchTerm = searchTerm, categories = categories), params.key + 1)
            } catch (e: Exception) {
                errorHandler.handle(e)
            }
        }

        /**
         * The first load always uses offset 0 and position 0, and hands 1 as the next key.
         */
        override fun loadInitial(params: LoadInitialParams<Int>, callback: LoadInitialCallback<Int, PageUiModel>) {
            try {
                callback.onResult(fetchPage(offset = 0 , searchTerm = searchTerm, categories = categories
                ), 0, 1)
            } catch (e: Exception) {
                errorHandler.handle(e)
            }
        }

        /**
         * Left empty, so no items are ever loaded before the first result.
         */
        override fun loadBefore(params: LoadParams<Int>, callback: LoadCallback<Int, PageUiModel>) {
        }

        /**
         * Both requests block through execute(), and exceptions propagate to the load methods,
         * which catch them; limit is fixed at 10 per request.
         */
        private fun fetchPage(offset: Int, searchTerm: String, categories: List<String>?) : List<PageUiModel> {
            return pageRepository.coyoApiInterface.getPageFeed(
                    fields = "displayName,description",
                    search = searchTerm,
                    offset = offset,
                    limit = 10,
                    filter = buildFilter("", "categories", categories))
                    .execute()
                    .let { response ->
                    val pageIds = response.body()?.content?.map { item -> item.id }?.joinToString(",")
                    // With no ids, the map is empty and every page comes out unsubscribed;
                    // otherwise duplicates keep the last subscription as in
                    // getPagesWithSubscription.
                    val subscribedPageIds = if (pageIds != null) pageRepository.coyoApiInterface.getSubscriptionsSynchronously(
                            userId = pageRepository.sharedPrefsStorage.currentUserId(),
                            senderIds = listOf(pageIds))
                            .execute()
                            .let {
                                (it.body() ?: emptyList())
                                        .groupingBy { item -> item.senderId }
                                        .reduce { _, _, subscription -> subscription }
                            } else emptyMap<String, SubscriptionsResponse>()
                    (response.unwrap()?.content
                            ?: emptyList()).map { item ->
                        val (isItemSubscribed, autosubscribe) = subscribedPageIds[item.id]?.let {
                            true to it.autoSubscribe
                        } ?: false to false
                        // Results go straight to the UI model and, unlike
                        // getPagesWithSubscription, are not written to the DAO.
                        PageUiModel(PageItemWrapper(item, isItemSubscribed, autosubscribe).toPage())
                    }
                }
        }
    }
}
