/*
 * Shows wiki articles as rows in a RecyclerView, each with a title, a comment count and, if any, a
 * sub-article count. Callers replace the whole list through submit. Each bind passes the tapped
 * row's article to the listener that the adapter hands to every view holder.
 */
package app.wiki

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.coyoapp.messenger.android.databinding.ItemWikiArticleBinding
import com.coyoapp.messenger.android.io.persistence.data.WikiArticle
import com.coyoapp.wwinside.engage.android.R

class WikiArticleListAdapter(
  private val onClickWiki: OnWikiClickListener,
) : RecyclerView.Adapter<WikiArticleListAdapter.WikiArticleViewHolder>() {

  /**
   * Owned by the adapter: submit copies the given list into it, so later changes to the caller's
   * list do not reach the rows.
   */
  private val articles: MutableList<WikiArticle> = ArrayList()

  init {
    // Stable ids let RecyclerView keep views matched to articles across a full refresh, as long as
    // each article keeps the same id.
    setHasStableIds(true)
  }

  fun submit(list: List<WikiArticle>) {
    articles.clear()
    articles.addAll(list)
    // Every submit redraws all rows, because the whole list is swapped at once with no diff.
    notifyDataSetChanged()
  }

  override fun getItemCount() = articles.size

  /**
   * The id's hash, widened to Long, serves as the item id, so equal ids always map to the same
   * item id.
   */
  override fun getItemId(position: Int) = articles[position].id.hashCode().toLong()

  override fun onBindViewHolder(holder: WikiArticleViewHolder, position: Int) {
    val article = articles[position]

    with(holder.binding) {
      title.text = article.title
      // The article's comment count fills the format argument of the wiki_comments text.
      commentCount.text = root.context.getString(R.string.wiki_comments, article.commentCount)

      (article.wikiArticles ?: 0L).also {
        // Only a positive count shows the subtitle. For example, 3 gives the count text formatted
        // with 3, while 0 or none hides it.
        when (it.toInt() > 0) {
          true -> {
            subTitle.isVisible = true
            subTitle.text = holder.binding.root.context
              .getString(R.string.wiki_sub_articles_count, it.toInt())
          }
          else -> {
            subTitle.isVisible = false
          }
        }
      }

      // The listener is set again on every bind, so a recycled row always reports the article it
      // now shows.
      root.setOnClickListener { holder.onClickWiki.onArticleSelected(article) }
    }
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WikiArticleViewHolder {
    val binding = ItemWikiArticleBinding.inflate(
      LayoutInflater.from(parent.context), parent, false,
    )
    // Every holder gets the same listener the adapter was built with.
    return WikiArticleViewHolder(binding, onClickWiki)
  }

  class WikiArticleViewHolder(
    val binding: ItemWikiArticleBinding,
    val onClickWiki: OnWikiClickListener,
  ) : RecyclerView.ViewHolder(binding.root)
}
