package com.coyoapp.messenger.android.feature.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.switchMap
import androidx.paging.DataSource
import androidx.paging.LivePagedListBuilder
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseFragment
import app.communities.CommunityDetailsFragment
import app.errors.ErrorHandler
import app.home.home
import app.pages.PageRepository
import app.ui.PageUiModel
import com.coyoapp.messenger.android.io.persistence.data.Author
import com.coyoapp.messenger.android.io.persistence.data.Community
import com.coyoapp.messenger.android.io.persistence.data.Page
import org.koin.androidx.viewmodel.ext.android.viewModel

/** Pages found by [term], in every category. */
class SearchViewModel(private val pages: PageRepository, private val errorHandler: ErrorHandler) : ViewModel() {
  val term = MutableLiveData("")
  val results = term.switchMap { t ->
    LivePagedListBuilder(object : DataSource.Factory<Int, PageUiModel>() {
      override fun create() = PageRepository.PageSearchSource(t, pages, null, errorHandler)
    }, PageRepository.PAGING_CONFIG).build()
  }
}

/** Page search: a term and the found pages; a tapped page opens its web page. */
class SearchFragment : BaseFragment(0), PageClickListener, CommunityClickListener {
  private val vm: SearchViewModel by viewModel()

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = LinearLayout(context).apply {
    orientation = LinearLayout.VERTICAL
    val found = SearchAdapter(this@SearchFragment, this@SearchFragment)
    addView(EditText(context).apply { doAfterTextChanged { vm.term.value = it.toString() } })
    addView(RecyclerView(context).apply { layoutManager = LinearLayoutManager(context); adapter = found })
    vm.results.observe(viewLifecycleOwner) { found.results = it.map { m -> SearchResult(m.page.name, m.page) } }
  }

  override fun onPageClicked(page: Page) = navigator.openProfile(Author(page.id, "page"))

  override fun onCommunityClicked(community: Community) =
    home().open(community.name.orEmpty(), CommunityDetailsFragment.of(community.id))
}
