/*
 * Shows the current user's timeline as a paged list, with a post box, pull-to-refresh and an
 * actions sheet per item. The fragment takes the activity-scoped websocket view model and passes
 * its event stream to TimelineViewModel. That model observes the stream for its whole life and
 * removes the observer in onCleared. The view model builds the paged list from the DAO for the
 * current user and loads the timeline once at creation, and the fragment refreshes on every
 * resume. The adapter picks a binding per row: shared posts, plain posts, or articles, and a
 * gallery or single-image binding by image count.
 */
package app.timeline

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import actions.TimelineItemTarget
import app.base.Navigator
import app.dao.LikeableTimelineDao
import app.entity.TimelineItem
import app.lists.PagedListFragment
import app.lists.RowAdapter
import app.observers.ObserverDispatcher
import app.pages.TimelineInteractor
import app.prefs.SharedPrefsStorage
import app.ui.clicks.TimelineItemActionsSheet
import app.websocket.WebSocketEventsViewModel
import com.coyoapp.messenger.android.io.model.receive.TimelineItemType.POST
import com.coyoapp.messenger.android.io.model.receive.WebSocketResponse
import com.coyoapp.messenger.android.views.TimelineHeaderView
import com.coyoapp.wwinside.engage.android.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import links.LinkOpener
import org.koin.android.ext.android.get
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import repository.TimelineRepository
import timeline.ArticleDelegate
import timeline.DetailsClickListener
import timeline.GalleryDelegate
import timeline.ImagesDelegate
import timeline.PostDelegate
import timeline.SharedPostDelegate
import timeline.TimelineRow

/** The user's timeline; an item that another user reports disappears live. */
class TimelineFragment : PagedListFragment(), DetailsClickListener, SwipeRefreshLayout.OnRefreshListener {
  /**
   * Scoped to the activity, so this fragment gets the same instance, and so the same socket, as
   * the activity's other users of it.
   */
  private val socket: WebSocketEventsViewModel by activityViewModel()
  /**
   * The activity's event stream is passed as a constructor parameter of the view model.
   */
  private val timelineViewModel: TimelineViewModel by viewModel { parametersOf(socket.events) }

  /**
   * Lazy because requireActivity() fails before the fragment is attached.
   */
  val navigator by lazy { Navigator(requireActivity(), get()) }

  fun viewModel() = timelineViewModel

  override fun items() = timelineViewModel.items

  /**
   * An article's title is used first; with no title or no article, the text is used; null data
   * gives null.
   */
  override fun label(item: Any) = (item as TimelineItem).data?.let { it.article?.title ?: it.text }

  private lateinit var swipe: SwipeRefreshLayout

  /**
   * Builds a column of input field, send button and the base list view, with the list wrapped in a
   * swipe layout.
   */
  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = LinearLayout(context).apply {
    orientation = LinearLayout.VERTICAL
    val input = EditText(context).also(::addView)
    // The input is cleared right after post() is launched, whatever the post's outcome.
    addView(Button(context).apply { setText("➤"); setOnClickListener { timelineViewModel.post(input.text.toString()); input.text.clear() } })
    // swipe is set only here, so onRefresh must not run before onCreateView.
    swipe = SwipeRefreshLayout(context).also { it.setOnRefreshListener(this@TimelineFragment); it.addView(super.onCreateView(inflater, it, savedInstanceState)); addView(it) }
  }

  override fun onResume() {
    super.onResume()
    // Checks for new items each time the screen comes back to the foreground.
    onRefresh()
  }

  override fun onRefresh() {
    // The spinner stops in the callback, which runs at the end of the view model's coroutine.
    timelineViewModel.refresh { swipe.isRefreshing = false }
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // The base class's adapter field and the list's adapter point to the same TimelineAdapter.
    adapter = TimelineAdapter(this).also { view.findViewById<RecyclerView>(R.id.recyclerView).adapter = it }
    timelineViewModel.webSocketEvents.observe(viewLifecycleOwner, ObserverDispatcher(this))
  }

  /** No details screen in the app: the item's web address goes to the device. */
  override fun onDetailsClicked(item: TimelineItem) {
    // The item is reloaded and marked read before its address is opened.
    timelineViewModel.read(item) { navigator.openArticle("/timeline-items/${item.id}") }
  }
}

/** A row: the header (tap: the item's actions) over the item, bound by the delegate of its type, and its images. */
class TimelineAdapter(private val fragment: TimelineFragment) : PagedListAdapter<Any, TimelineAdapter.Holder>(RowAdapter.SAME) {
  /**
   * images defaults to a new TextView in the body's context, and the three views are stacked in a
   * vertical LinearLayout as the row.
   */
  class Holder(val header: TimelineHeaderView, val body: TextView, val images: TextView = TextView(body.context)) : RecyclerView.ViewHolder(
    LinearLayout(body.context).apply { orientation = LinearLayout.VERTICAL; addView(header); addView(body); addView(images) })

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
    Holder(TimelineHeaderView(parent.context).apply { addView(TextView(context).apply { text = "⋮" }) }, TextView(parent.context))

  override fun onBindViewHolder(holder: Holder, position: Int) {
    // The cast needs every paged item to be a TimelineItem, with no null placeholders.
    val item = getItem(position) as TimelineItem
    // The row wraps the item together with two empty lists.
    val row = TimelineRow.Item(TimelineItem.Details(item, emptyList(), emptyList()))
    holder.header.bind(item, fragment.viewModel())
    holder.body.text = fragment.label(item)
    val images = item.data?.images.orEmpty()
    // One picture mark per image; for example, three images show three marks.
    holder.images.text = "🖼".repeat(images.size)
    // More than one image uses the gallery delegate; zero or one image uses the images delegate.
    if (images.size > 1) GalleryDelegate(fragment.navigator).bind(holder.images, images)
    else ImagesDelegate(fragment.navigator).bind(holder.images, images)
    // A share comes before the type: a shared item goes to SharedPostDelegate even when its type
    // is POST, and an item that is neither shared nor POST is bound as an article.
    if (item.data?.share != null) SharedPostDelegate(fragment).bind(holder.body, row)
    else if (item.type == POST) PostDelegate(fragment).bind(holder.body, row)
    else ArticleDelegate(fragment.navigator, LinkOpener(fragment.requireContext())).bind(holder.body, row)
  }
}

class TimelineViewModel(
  private val socketEvents: LiveData<WebSocketResponse?>,
  private val interactor: TimelineInteractor,
  private val repository: TimelineRepository,
  private val dao: LikeableTimelineDao,
  private val prefs: SharedPrefsStorage
) : ViewModel(), CoroutineScope, TimelineItemActionsSheet.Callback {
  /**
   * Uses the viewModelScope context, so each launch here is cancelled when the model is cleared.
   */
  override val coroutineContext get() = viewModelScope.coroutineContext
  val webSocketEvents = MutableLiveData<WebSocketResponse?>()
  /**
   * The owner id is read once at creation; a later change of user does not rebuild the list.
   */
  val items = LivePagedListBuilder(dao.pagedByOwner(prefs.currentUserId()), 20).build()
  private val observer = ObserverDispatcher(this)

  init {
    // observeForever has no lifecycle, so onCleared must remove this observer.
    socketEvents.observeForever(observer)
    // Starts one full timeline load per view model.
    launch { interactor.getTimeline(prefs.currentUserId(), isUserTimeline = true) }
  }

  suspend fun removeReportedItem(itemId: String) = repository.deleteItem(itemId)

  /** Loads new items, if the server counts any. */
  fun refresh(done: () -> Unit) = launch {
    val me = prefs.currentUserId()
    // A null response or body counts as zero and fetches nothing; for example, a count of 5 leads
    // to one getNewTimelineItems call.
    if ((interactor.getNewTimelineItemsCount(me)?.body() ?: 0) > 0) interactor.getNewTimelineItems(me, null, 0)
    // done runs after the load, or at once when there is nothing new.
    done()
  }

  /** Loads [item] afresh and marks it read. */
  fun read(item: TimelineItem, done: () -> Unit) = launch {
    interactor.getTimelineItem(item.id, prefs.currentUserId())
    // Shared items are marked read through their own call.
    if (item.data?.share == null) interactor.readTimelineItem(item.id) else interactor.readShareTimelineItem(item.id)
    done()
  }

  /**
   * The current user is both the author and the only recipient of the post.
   */
  fun post(text: String) = launch { prefs.currentUserId().let { interactor.createTimelinePost(it, listOf(it), text, null, null) } }

  override fun onToggleSubscription(target: TimelineItemTarget) {
    // Details are looked up by the key "userId:targetId"; if no row is found, nothing is toggled.
    launch { dao.findDetails("${prefs.currentUserId()}:${target.id}")?.let { interactor.toggleSubscription(it.item) } }
  }

  override fun onDelete(target: TimelineItemTarget) {
    launch { interactor.deletePost(target.id) }
  }

  /**
   * Removes the forever-observer so the socket's LiveData stops holding this model.
   */
  override fun onCleared() = socketEvents.removeObserver(observer)
}
