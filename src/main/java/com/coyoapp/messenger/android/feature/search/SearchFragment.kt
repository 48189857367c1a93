/*
 * Builds the search screen: a view model that turns the term, the category picks and the
 * pages/communities switch into one paged result list, plus two fragments built in code.
 * SearchViewModel.term is the only trigger. Every set of it, even to the same value, rebuilds
 * results from the current communities and categories, so those fields must change before the term
 * is set again. SearchFragment feeds input into the view model and opens a tapped page as a
 * PageFragment, which loads that page through PageRepository and lets the user change its
 * subscription.
 */
package com.coyoapp.messenger.android.feature.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.*
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.*
import androidx.paging.DataSource
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseFragment
import app.communities.CommunitiesViewModel
import app.communities.CommunityDetailsFragment
import app.dao.CommunityDao
import app.dao.PageDao
import app.errors.ErrorHandler
import app.home.home
import app.observers.AppsFragment
import app.pages.PageRepository
import app.resource.Resource
import app.ui.PageUiModel
import com.coyoapp.messenger.android.io.persistence.data.Community
import com.coyoapp.messenger.android.io.persistence.data.Page
import com.coyoapp.wwinside.engage.android.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import search.*

/** Pages found by [term] in the picked [categories], or communities; with no term, the page feed, paged on at its end. */
class SearchViewModel(private val pages: PageRepository, val pageDao: PageDao, communityDao: CommunityDao, private val errorHandler: ErrorHandler) : ViewModel() {
  // Starts empty, so the first results are the page feed.
  val term = MutableLiveData("")
  var categories = emptyList<String>()
  var communities = false
  val filters = MutableLiveData<List<SearchFilter>>()
  private var feedOffset = 0
  // feed is fixed when each list is built, so only a list built in pages mode with an empty term
  // asks for more feed at its end.
  val results = term.switchMap { t ->
    val feed = !communities && t.isEmpty()
    LivePagedListBuilder<Int, Any>(when {
      // The term is wrapped in percent signs; for example, "hr" becomes "%hr%".
      communities -> communityDao.pagedByName("%$t%").map { SearchResult(it.name, it) }
      t.isEmpty() -> pageDao.pagedPages()!!.map(::result)
      else -> object : DataSource.Factory<Int, PageUiModel>() {
        // A new search source is made on each create(), which the paged list calls again whenever
        // its source is invalidated.
        override fun create() = PageRepository.PageSearchSource(t, pages, categories, errorHandler)
      }.map { result(it.page) }
    }, PageRepository.PAGING_CONFIG).setBoundaryCallback(object : PagedList.BoundaryCallback<Any>() {
      // Each time the end is reached, the next offset is requested (1, then 2, and so on); the
      // call's result is not used here.
      override fun onItemAtEndLoaded(itemAtEnd: Any) { if (feed) viewModelScope.launch { pages.getPagesWithSubscription(++feedOffset, 30) } }
    }).build()
  }

  init {
    viewModelScope.launch {
      // Takes category names from the first 30 feed pages, without duplicates; pages without
      // categories add none.
      val names = pages.getPagesWithSubscription(0, 30).flatMap { it.categories.orEmpty() }.map { it.name }.distinct()
      // For example, names [News, HR] give the chips ALL, News, HR, NA, each using its name as
      // both id and label.
      filters.value = (listOf("ALL") + names + "NA").map { SearchFilter(it, it) }
    }
  }

  // A subscribed page shows with a trailing check mark.
  private fun result(page: Page) = SearchResult(page.name + if (page.isSubscribed) " ✓" else "", page)
}

/** Search: a term, category chips, pages or communities, and what is found; a tapped page opens its [PageFragment]. */
class SearchFragment : BaseFragment(0), PageClickListener, CommunityClickListener {
  private val vm: SearchViewModel by viewModel()
  private val communities: CommunitiesViewModel by viewModel()

  /**
   * Children are added in call order: the term field, the category chips, the pages/communities
   * switch, then the results.
   */
  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = LinearLayout(context).apply {
    orientation = LinearLayout.VERTICAL
    fun list(orientation: Int) = RecyclerView(context).apply { layoutManager = LinearLayoutManager(context, orientation, false) }.also(::addView)
    val found = SearchAdapter(this@SearchFragment, this@SearchFragment)
    addView(EditText(context).apply { doAfterTextChanged { vm.term.value = it.toString() } })
    val chips = list(LinearLayoutManager.HORIZONTAL)
    list(LinearLayoutManager.HORIZONTAL).adapter = SearchFiltersAdapter(listOf(SearchFilter("p", "Pages"), SearchFilter("c", getString(R.string.home_communities)))) {
      vm.communities = it.id == "c"
      if (vm.communities) communities.refresh()
      // Setting the same value again makes switchMap rebuild the list in the new mode.
      vm.term.value = vm.term.value
    }
    list(LinearLayoutManager.VERTICAL).adapter = found
    // No diff: the database lists (feed, communities) are not contiguous as the page search
    vm.results.observe(viewLifecycleOwner) { found.submitList(null); found.submitList(it) }
    vm.filters.observe(viewLifecycleOwner) { f ->
      chips.adapter = FilterChipsAdapter(f).apply { registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
        override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
          val picked = f.filter { it.selected && it.id != "ALL" }.map { it.id }
          // Only a real change of picks triggers a rebuild, and ALL is never sent as a category,
          // so picking only ALL sends an empty list.
          if (picked != vm.categories) { vm.categories = picked; vm.term.value = vm.term.value }
        }
      }) }
    }
  }

  /** The page is stored as its row shows it (the server's subscription), then opens. */
  override fun onPageClicked(page: Page) {
    lifecycleScope.launch {
      // Runs on lifecycleScope, so if the fragment is destroyed before the write ends, the page is
      // not opened.
      withContext(Dispatchers.IO) { vm.pageDao.upsert(page) }
      home().open(page.name.orEmpty(), PageFragment().apply { arguments = bundleOf("id" to page.id) })
    }
  }

  override fun onCommunityClicked(community: Community) =
    home().open(community.name.orEmpty(), CommunityDetailsFragment.of(community.id))
}

/** One page: loading, its name and description or the error, the subscription (locked or not) and its apps. */
class PageFragment : BaseFragment(0) {
  private val pages: PageRepository by inject()

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = LinearLayout(context).apply {
    orientation = LinearLayout.VERTICAL
    // Required; onPageClicked sets it, and without it this line throws.
    val id = requireArguments().getString("id")!!
    // Holds the latest loaded page, shared by the observer and the follow button.
    var page: Page? = null
    val loading = ProgressBar(context).also(::addView)
    val text = TextView(context).also(::addView)
    val follow = Button(context).also(::addView)
    follow.setOnClickListener {
      // Does nothing until a page has loaded.
      page?.let { lifecycleScope.launch { pages.updateSubscription(it) } }
    }
    addView(Button(context).apply {
      setText(R.string.home_apps)
      setOnClickListener { home().open(getString(R.string.home_apps), AppsFragment.of(id)) }
    })
    pages.getPage(id).asLiveData().observe(viewLifecycleOwner) { r ->
      page = r.data
      loading.isVisible = r is Resource.Loading
      text.text = if (r is Resource.Error) r.message else page?.run { "$name\n$description" }
      // Enabled only when a page is loaded and its lock is explicitly false; a null page or an
      // unknown lock disables it.
      follow.isEnabled = page?.isSubscriptionLocked == false
      follow.setText(if (page?.isSubscribed == true) R.string.wiki_unsubscribe else R.string.wiki_subscribe)
    }
  }
}
