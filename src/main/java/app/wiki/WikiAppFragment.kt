/*
 * Shows a wiki's articles in a swipe-to-refresh list. The view model's articles and loading state
 * are observed into the binding, swipe gestures go to a refresh listener, and a tapped article
 * reaches onArticleSelected, which opens it through the navigator.
 */
package app.wiki

import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import app.base.BaseFragment
import app.decoration.DividerDecoration
import app.listeners.WikiArticlesObserver
import app.listeners.WikiRefreshListener
import app.observers.ObserverDispatcher
import com.coyoapp.messenger.android.databinding.FragmentWikiAppBinding
import com.coyoapp.messenger.android.io.persistence.data.WikiArticle
import com.coyoapp.wwinside.engage.android.R
import com.hoc081098.viewbindingdelegate.viewBinding
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

/**
 * Fragment which displays a Wiki app.
 */
class WikiAppFragment : BaseFragment(R.layout.fragment_wiki_app), OnWikiClickListener {

    /**
     * Bound lazily from the fragment's view, so it is usable only between view creation and
     * destruction.
     */
    private val binding: FragmentWikiAppBinding by viewBinding(FragmentWikiAppBinding::bind)
    val viewModel: WikiListViewModel by viewModel()
    /**
     * The fragment itself is handed to the adapter as a Koin parameter, which ties article taps
     * back to onArticleSelected.
     */
    private val adapter: WikiArticleListAdapter by inject { parametersOf(this) }
    /**
     * Each read builds a new LinearLayoutManager; it is read once, when the recycler is set up.
     */
    private val layoutManager get() = LinearLayoutManager(requireContext())
    private val decoration: DividerDecoration by inject()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.viewModel = viewModel
        // Lets the data-bound layout follow LiveData in the view model for as long as the view
        // lives.
        binding.lifecycleOwner = viewLifecycleOwner

        with(binding.recycler) {
            layoutManager = this@WikiAppFragment.layoutManager
            adapter = this@WikiAppFragment.adapter

            addItemDecoration(decoration)
        }

        // Observers are tied to the view lifecycle, so they are dropped when the view is destroyed
        // and attached again on recreation.
        viewModel.articles.observe(viewLifecycleOwner, WikiArticlesObserver(binding, this))
        viewModel.isLoading.observe(viewLifecycleOwner, ObserverDispatcher(binding))

        with(binding.swipeRefreshLayout) {
            setColorSchemeColors(ContextCompat.getColor(context, R.color.action_color))
            // Refresh gestures go to a listener holding this fragment, not to a lambda.
            setOnRefreshListener(WikiRefreshListener(this@WikiAppFragment))
        }

        // Runs after the observers are attached and again on every view recreation.
        viewModel.launch(FetchWikiArticlesJob(viewModel))
    }

    override fun onArticleSelected(wikiArticle: WikiArticle) {
        navigator.openWikiArticle(wikiArticle.id, viewModel.appId, viewModel.senderId)
    }
}
