/*
 * Connects the wiki screen's list to its data. An observer hands each new article list to the
 * adapter, and a refresh listener starts a fetch when the user swipes.
 */
package app.listeners

import androidx.lifecycle.Observer
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.wiki.FetchWikiArticlesJob
import app.wiki.OnWikiClickListener
import app.wiki.WikiAppFragment
import app.wiki.WikiArticleListAdapter
import com.coyoapp.messenger.android.databinding.FragmentWikiAppBinding
import com.coyoapp.messenger.android.io.persistence.data.WikiArticle

/** Shows the articles in the list, whose adapter sends taps to [listener]. */
class WikiArticlesObserver(private val binding: FragmentWikiAppBinding, listener: OnWikiClickListener) :
    Observer<List<WikiArticle>> {
    /**
     * Requires the recycler's adapter to already be a WikiArticleListAdapter; otherwise the cast
     * throws.
     */
    override fun onChanged(value: List<WikiArticle>) {
        (binding.recycler.adapter as WikiArticleListAdapter).submit(value)
    }
}

class WikiRefreshListener(private val fragment: WikiAppFragment) : SwipeRefreshLayout.OnRefreshListener {
    /**
     * The trailing Unit makes the with block, and therefore onRefresh, return Unit whatever launch
     * returns.
     */
    override fun onRefresh() = with(fragment.viewModel) {
        isLoading.value = true
        launch(FetchWikiArticlesJob(this))
        Unit
    }
}
