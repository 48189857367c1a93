/*
 * Lists wiki articles as title rows. The whole list is replaced through updateWikiList, and each
 * bind installs a click listener for the article at that position.
 */
package app.wiki

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.observers.ArticleClickListener
import app.util.setSafeClickListener
import com.coyoapp.messenger.android.databinding.ItemWikiBinding
import com.coyoapp.messenger.android.io.persistence.data.WikiArticle

/**
 * Adapter which can display a list of Wiki Articles.
 */
class WikiArticleAdapter(
    private val onClickWiki: OnWikiClickListener
) : RecyclerView.Adapter<WikiArticleAdapter.ArticleViewHolder>() {

    /**
     * Starts empty; replaced only as a whole, never changed in place.
     */
    var articles = listOf<WikiArticle>()

    fun updateWikiList(list: List<WikiArticle>) {
        articles = list
        // Redraws every row because no per-item diff is computed.
        notifyDataSetChanged()
    }

    override fun getItemCount() = articles.size

    override fun onBindViewHolder(viewHolder: ArticleViewHolder, position: Int) {
        // position lies in 0 until articles.size, as getItemCount reports.
        val wikiArticle = articles[position]

        // Built again on each bind, since holders are reused and the listener must point at the
        // article now shown.
        viewHolder.binding.root.setSafeClickListener(ArticleClickListener(viewHolder, wikiArticle))

        viewHolder.binding.title.text = wikiArticle.title
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ArticleViewHolder {
        val binding = ItemWikiBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return ArticleViewHolder(binding, onClickWiki)
    }

    /**
     * A ViewHolder for displaying articles of a wiki page.
     */
    class ArticleViewHolder(val binding: ItemWikiBinding, val onClickWiki: OnWikiClickListener) :
        RecyclerView.ViewHolder(binding.root) {

        companion object {
            /**
             * Matches the default view type 0, as getItemViewType is not overridden.
             */
            const val VIEW_TYPE_ARTICLE = 0
        }
    }
}
