/*
 * Communities list and community detail screens with their view models. CommunitiesViewModel pages
 * stored communities 20 at a time and refreshes them from the server on creation and on swipe,
 * flagging isLoading while it runs. Tapping a row opens its details in home.
 * CommunityDetailsFragment reads the id from its arguments and creates a CommunityViewModel with
 * it. That view model observes the stored community forever, pages its files, and fetches them
 * once from the server.
 */
package app.communities

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.LivePagedListBuilder
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseFragment
import app.dao.CommunityDao
import app.dao.FileDao
import app.databinding.CommunitiesBinding
import app.errors.ErrorHandler
import app.home.home
import app.lists.PagedListFragment
import app.observers.AppsFragment
import app.observers.ObserverDispatcher
import app.prefs.SharedPrefsStorage
import com.coyoapp.messenger.android.io.api.CoyoApiInterface
import com.coyoapp.messenger.android.io.persistence.data.Community
import com.coyoapp.wwinside.engage.android.R
import files.FilesAdapter
import java.text.NumberFormat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class CommunitiesFragment : PagedListFragment(R.layout.communities) {
  private val viewModel: CommunitiesViewModel by viewModel()

  override fun items() = viewModel.communities

  override fun label(item: Any) = (item as Community).name

  /**
   * A community with a null name opens with an empty title.
   */
  override fun onItemClicked(item: Any) {
    home().open((item as Community).name.orEmpty(), CommunityDetailsFragment.of(item.id))
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    val binding = CommunitiesBinding.bind(view)
    viewModel.isLoading.observe(viewLifecycleOwner, ObserverDispatcher(binding))
    // A swipe reruns the server fetch.
    binding.swipeRefreshLayout.setOnRefreshListener(viewModel::refresh)
  }
}

class CommunitiesViewModel(
  private val api: CoyoApiInterface,
  private val dao: CommunityDao,
  private val errorHandler: ErrorHandler
) : ViewModel() {
  val isLoading = MutableLiveData(false)
  /**
   * Pages of 20, built from the DAO's paged source with "%" as its argument.
   */
  val communities = LivePagedListBuilder(dao.pagedByName("%"), 20).build()

  init {
    // Fetches on creation, so the list updates without a swipe.
    refresh()
  }

  fun refresh() {
    viewModelScope.launch(Dispatchers.IO) {
      // isLoading is posted true before the fetch and false after it, whatever the outcome; a
      // missing body changes nothing.
      isLoading.postValue(true)
      try {
        api.getCommunities().body()?.let(dao::upsertAll)
      } catch (e: Exception) {
        errorHandler.handle(e)
      }
      isLoading.postValue(false)
    }
  }
}

/** Header of one community, with its apps, members, files and the option to leave it. */
class CommunityDetailsFragment : BaseFragment(R.layout.fragment_community_details) {
  val numberFormat: NumberFormat = NumberFormat.getIntegerInstance()
  /**
   * The id comes from the arguments set by of(); a fragment built any other way throws on first
   * access.
   */
  val viewModel: CommunityViewModel by viewModel { parametersOf(requireArguments().getString(ID)) }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    viewModel.community.observe(viewLifecycleOwner, ObserverDispatcher(this))
    view.findViewById<View>(R.id.communityApps).setOnClickListener {
      home().open(getString(R.string.home_apps), AppsFragment.of(viewModel.id))
    }
    // The adapter gets the fragment's navigator, and each new files page is submitted to it.
    view.findViewById<RecyclerView>(R.id.recyclerView).adapter = FilesAdapter(navigator).also { viewModel.files.observe(viewLifecycleOwner, it::submitList) }
  }

  companion object {
    private const val ID = "communityId"

    /**
     * Creates the fragment with the id argument its view model requires.
     */
    fun of(id: String) = CommunityDetailsFragment().apply { arguments = bundleOf(ID to id) }
  }
}

class CommunityViewModel(
  private val dao: CommunityDao,
  private val fileDao: FileDao,
  private val api: CoyoApiInterface,
  private val prefs: SharedPrefsStorage,
  private val errorHandler: ErrorHandler,
  val id: String
) : ViewModel() {
  val community = MutableLiveData<Community?>()
  private val stored = dao.observeById(id)
  private val observer = ObserverDispatcher(this)
  val files = LivePagedListBuilder(fileDao.pagedFiles(id, "%"), 20).build()

  init {
    // Detached in onCleared, because a view model has no lifecycle owner.
    stored.observeForever(observer)
    // One fetch on creation; failures go to the error handler.
    viewModelScope.launch(Dispatchers.IO) { runCatching { api.getFiles(id).body()?.let(fileDao::upsertAll) }.onFailure(errorHandler::handle) }
  }

  override fun onCleared() = stored.removeObserver(observer)

  fun leave(communityId: String) {
    viewModelScope.launch(Dispatchers.IO) {
      try {
        // Communities are reloaded only after a successful response; an unsuccessful one does
        // nothing.
        if (api.leaveCommunity(communityId, prefs.currentUserId()).isSuccessful) {
          api.getCommunities().body()?.let(dao::upsertAll)
        }
      } catch (e: Exception) {
        errorHandler.handle(e)
      }
    }
  }
}
