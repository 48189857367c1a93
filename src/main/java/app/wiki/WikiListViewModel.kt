/*
 * Provides the wiki article list screen's data: the articles of one app as LiveData, a loading
 * flag and two translated texts. Fetch jobs run in the view model's own scope, whose context is
 * the injected context plus a SupervisorJob, so a failing job does not cancel the others.
 */
package app.wiki

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import base.BaseViewModel
import com.coyoapp.messenger.android.io.persistence.data.WikiArticle
import com.coyoapp.wwinside.engage.android.R
import app.pages.CommentableRepository
import errors.ErrorHandler
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import translations.TranslationsRepository
import kotlin.coroutines.CoroutineContext

class WikiListViewModel(
  val wikiAppRepository: WikiRepository,
  private val commentableRepository: CommentableRepository,
  private val coroutineCtx: CoroutineContext,
  val appId: String,
  val senderId: String,
  val errorHandler: ErrorHandler,
  private val translationsRepository: TranslationsRepository,
) : BaseViewModel(translationsRepository), CoroutineScope {

  /**
   * A child that fails under this job leaves its siblings and the scope running.
   */
  private var supervisorJob: CompletableJob = SupervisorJob()

  override val coroutineContext: CoroutineContext
    get() = coroutineCtx + supervisorJob

  val isLoading = MutableLiveData(false)

  /**
   * Inside the body, the lambda resolves to the coroutine builder, not to this overload, so the
   * job's run executes as one child of this scope.
   */
  fun launch(job: FetchWikiArticlesJob) = launch { job.run() }

  /**
   * Read once from the repository when the view model is built, for the appId given.
   */
  val articles: LiveData<List<WikiArticle>> = wikiAppRepository.wikiArticles(appId)

  val articleNotAvailableText: LiveData<String> = createLiveData(R.string.article_not_available)
  val goBackText: LiveData<String> = createLiveData(R.string.shared_go_back)
}
