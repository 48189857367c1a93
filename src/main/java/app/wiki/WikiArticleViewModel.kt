/*
 * Backs the wiki article screen by turning stored rows, network calls and coroutine jobs into
 * LiveData for the view. The stored article and like count are observed by wikiId. The sender's
 * page and the stored app feed `details`, and `details` starts only once the page fetch has
 * emitted. Every `launch` here runs on Dispatchers.IO inside viewModelScope, so work stops when
 * the view model is cleared. The like and comment counts are reloaded through a continuation-style
 * entry point, and results reach the UI through postValue or LiveData.
 */
package app.wiki

import android.content.Context
import android.webkit.WebView
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asLiveData
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.liveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import app.dao.AppResponseDao
import app.network.unwrap
import app.resource.Resource
import com.coyoapp.messenger.android.io.model.receive.AppResponse
import com.coyoapp.wwinside.engage.android.R
import com.coyoapp.messenger.android.io.api.LikeApi
import com.coyoapp.messenger.android.io.model.receive.TargetTypeEnum
import com.coyoapp.messenger.android.io.model.receive.TargetTypeEnum.WIKI_ARTICLE
import com.coyoapp.messenger.android.io.persistence.data.WikiArticle
import app.pages.CommentableRepository
import errors.ErrorHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import tracking.Tracker

/** One wiki article [wikiId] of app [appId]: its sub-articles, likes, comment count and subscription. */
class WikiArticleViewModel(
    val wikiId: String,
    val appId: String,
    val senderId: String,
    val wikiRepository: WikiAppRepository,
    val likeApi: LikeApi,
    val commentableRepository: CommentableRepository,
    val analytics: Tracker,
    val errorHandler: ErrorHandler,
    private val appDao: AppResponseDao,
    private val context: Context,
) : ViewModel(), CoroutineScope {
    /**
     * This is a getter, so the context is built again on each launch, combining viewModelScope's
     * Job, which is cancelled in onCleared, with the IO dispatcher.
     */
    override val coroutineContext get() = viewModelScope.coroutineContext + Dispatchers.IO

    val trackingId get() = wikiId
    /**
     * The hex literal is larger than Int.MAX_VALUE, so Kotlin types it as Long; toInt keeps its
     * low 32 bits, which gives a negative Int.
     */
    val navColor = 0xFF1E88E5.toInt()
    var likeJob: Job? = null

    val selectedArticle: LiveData<WikiArticle?> = wikiRepository.articleDao.observeById(wikiId)
    val articleToolbarTitle = selectedArticle.map { it?.title }
    val subArticles = mutableListOf<WikiArticle>()
    /**
     * Each emission clears and refills the shared `subArticles` list and then emits a copy of it.
     * `subArticles` therefore always mirrors the latest emitted list, and observers never hold the
     * mutable list itself.
     */
    val subArticleList = wikiRepository.subArticles(wikiId).map { subArticles.run { clear(); addAll(it); toList() } }
    val likeCount = wikiRepository.articleDao.observeLikeCount(wikiId)
    /**
     * Null while no like-count row is stored, so callers must treat null as "not known" rather
     * than false.
     */
    val isLiked = likeCount.map { it?.likedBySender }
    /**
     * Written only by reloadCounts, so it stays empty until a reload finds a count for this
     * article.
     */
    val articleCommentCount = MutableLiveData<Int>()
    val isSubscribed = commentableRepository.isSubscribed(wikiId)
    /**
     * Refers to the same LiveData object as isSubscribed, not to a copy.
     */
    val subscribableUpdateCount = isSubscribed
    /** The sender's page, when the sender is one. */
    val senderPage = liveData(Dispatchers.IO) { emit(runCatching { wikiRepository.api.getPage(senderId).unwrap() }.getOrNull()) }
    /**
     * Null when the page fetch failed, because runCatching turned the failure into a null page.
     */
    val authorSubtitleText = senderPage.map { it?.description }
    val bailWithToast = MutableLiveData(true)
    val message = MutableLiveData<String>()
    /**
     * distinctUntilChanged makes this emit only when the article goes from missing to present or
     * back again, not on every edit of the row.
     */
    val articleLoaded = selectedArticle.map { it != null }.distinctUntilChanged()
    /**
     * Holds at most one item, the page's display name. It is empty when the fetch failed or the
     * name is null.
     */
    val pages = senderPage.map { page -> listOfNotNull(page?.displayName?.let(::DetailsPageListItem)).toMutableList() }
    /**
     * Every stored value is wrapped as Success, including null while no row exists for appId.
     */
    val app: LiveData<Resource<AppResponse?>> = appDao.observeApp(appId).map { Resource.Success<AppResponse?>(it) }.asLiveData()
    /** After the sender's page, which a page author's header shows. */
    val details = MediatorLiveData<Pair<Resource<AppResponse?>?, Resource<WikiArticle?>?>>().apply {
        // The app and article sources are attached only when senderPage emits, so `details` holds
        // no value before the page fetch finishes.
        addSource(senderPage) {
            // Replaces the app half and keeps whatever article half is already there.
            addSource(app) { value = it to value?.second }
            // Keeps the app half and wraps the article, even a null one, in Success.
            addSource(selectedArticle) { value = value?.first to Resource.Success(it) }
        }
    }

    init {
        TrackReachedJob(this).run()
        // Stores the sender's apps so that the `app` LiveData and articleUrl, which both observe
        // appDao by appId, can find this app's row.
        launch { wikiRepository.api.getApps(senderId).unwrap()?.let { appDao.upsertAll(it) } }
    }

    /**
     * False until `app` has emitted a row, because value is null before any observer has started
     * the flow.
     */
    fun isNewsApp() = app.value?.data?.key == "news"

    /**
     * Suspends until a row for appId is stored, for example after the init upsert. The `!!` cannot
     * fail, because `first` only returns a non-null value.
     */
    suspend fun articleUrl(domain: String) = appDao.observeApp(appId).first { it != null }!!.articleUrl(domain, wikiId)

    fun loadSubList() = loadSubArticles(senderId, appId, wikiId)

    fun loadSubArticles(senderId: String, appId: String?, parentId: String) {
        // A null appId falls back to this view model's own appId.
        launch { SubArticlesLoader(this@WikiArticleViewModel, appId ?: this@WikiArticleViewModel.appId, parentId, "title").run() }
    }

    suspend fun loadLikeCount(type: TargetTypeEnum, senderId: String, articleId: String) =
        LikeCountLoop(this, type, articleId, senderId).run()

    fun loadSubscription(type: TargetTypeEnum, articleId: String, userId: String) {
        // Does nothing while the article is still loading, or when articleId names a different
        // article.
        selectedArticle.value?.takeIf { it.id == articleId }?.let { launch { SubscribedStateJob(this@WikiArticleViewModel, it).run() } }
    }

    fun toggleLike() {
        // Null counts as not liked. With isLiked.value null or false, the job gets true and likes;
        // with true, it gets false.
        launch { LikeDislikeJob(isLiked.value != true, this@WikiArticleViewModel, WIKI_ARTICLE, wikiId, wikiRepository.session.currentUserId()).run() }
    }

    fun toggleSubscription() {
        // The article may still be null here if the user toggles before it loads.
        launch { ToggleSubscriptionJob(selectedArticle.value, this@WikiArticleViewModel).run() }
    }

    /**
     * The count falls back to 0 when no row is stored. postValue lets this run from any thread.
     */
    fun showLikersList() = message.postValue(context.getString(R.string.wiki_likes, likeCount.value?.count ?: 0))

    /** The WebView goes back a page if it can; else the press is left to the activity. */
    fun onBackPressed(webView: WebView) = webView.canGoBack().also { if (it) webView.goBack() }

    /** Compiled shape of a suspend function; [ReloadCountsContinuation] resumes it with the result. */
    fun reloadLikeAndCommentCount(c: Continuation<Any?>): Any? {
        // A ReloadCountsContinuation with a negative label has already finished, so its stored
        // result is returned, or its exception is rethrown.
        if (c is ReloadCountsContinuation && c.label < 0) return c.result.getOrThrow()
        // Starts reloadCounts with the given continuation, wrapping a foreign one first. The call
        // returns either the value or COROUTINE_SUSPENDED, in which case the continuation is
        // resumed later.
        return ::reloadCounts.startCoroutineUninterceptedOrReturn(c as? ReloadCountsContinuation ?: ReloadCountsContinuation(this, c))
    }

    /**
     * Refreshes the like counts first, then asks for comment counts for this single id. The total
     * is posted to articleCommentCount and returned, or null is returned when the map has no entry
     * for wikiId.
     */
    private suspend fun reloadCounts(): Any? {
        val userId = wikiRepository.session.currentUserId()
        likeApi.refreshCounts(WIKI_ARTICLE, wikiId, hashMapOf("senderId" to userId))
        val counts = wikiRepository.api.getCommentsCount(WIKI_ARTICLE.value, userId, listOf(wikiId)).unwrap()
        return counts?.get(wikiId)?.totalElements?.also { articleCommentCount.postValue(it) }
    }
}
