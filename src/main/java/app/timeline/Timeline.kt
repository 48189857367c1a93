package app.timeline

import android.os.Bundle
import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.LivePagedListBuilder
import app.dao.LikeableTimelineDao
import app.entity.TimelineItem
import app.lists.PagedListFragment
import app.observers.ObserverDispatcher
import app.pages.TimelineInteractor
import app.prefs.SharedPrefsStorage
import app.websocket.WebSocketEventsViewModel
import com.coyoapp.messenger.android.io.model.receive.WebSocketResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import repository.TimelineRepository

/** The user's timeline; an item that another user reports disappears live. */
class TimelineFragment : PagedListFragment() {
  private val socket: WebSocketEventsViewModel by activityViewModel()
  private val timelineViewModel: TimelineViewModel by viewModel { parametersOf(socket.events) }

  fun viewModel() = timelineViewModel

  override fun items() = timelineViewModel.items

  override fun label(item: Any) = (item as TimelineItem).data?.let { it.article?.title ?: it.text }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    timelineViewModel.webSocketEvents.observe(viewLifecycleOwner, ObserverDispatcher(this))
  }
}

class TimelineViewModel(
  private val socketEvents: LiveData<WebSocketResponse?>,
  interactor: TimelineInteractor,
  private val repository: TimelineRepository,
  dao: LikeableTimelineDao,
  prefs: SharedPrefsStorage
) : ViewModel(), CoroutineScope {
  override val coroutineContext get() = viewModelScope.coroutineContext
  val webSocketEvents = MutableLiveData<WebSocketResponse?>()
  val items = LivePagedListBuilder(dao.pagedByOwner(prefs.currentUserId()), 20).build()
  private val observer = ObserverDispatcher(this)

  init {
    socketEvents.observeForever(observer)
    launch { interactor.getTimeline(prefs.currentUserId(), isUserTimeline = true) }
  }

  suspend fun removeReportedItem(itemId: String) = repository.deleteItem(itemId)

  override fun onCleared() = socketEvents.removeObserver(observer)
}
