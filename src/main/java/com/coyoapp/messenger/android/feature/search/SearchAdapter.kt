/*
 * Shows paged search hits as one TextView row each, with separate holder classes for pages and
 * communities. Each holder keeps the SearchResult it shows. Taps go to a ClickDispatcher built
 * from the holder and this adapter, which keeps both listeners as public properties.
 */
package com.coyoapp.messenger.android.feature.search

import android.view.ViewGroup
import android.widget.TextView
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.lists.RowAdapter
import app.ui.clicks.ClickDispatcher
import com.coyoapp.messenger.android.io.persistence.data.Community
import com.coyoapp.messenger.android.io.persistence.data.Page

/** One hit of the global search; [result] is a [Page] or a [Community]. */
data class SearchResult(val title: String?, val result: Any?)

fun interface PageClickListener { fun onPageClicked(page: Page) }
fun interface CommunityClickListener { fun onCommunityClicked(community: Community) }

class SearchAdapter(val pageClickListener: PageClickListener, val communityClickListener: CommunityClickListener) :
    PagedListAdapter<Any, SearchAdapter.ResultViewHolder>(RowAdapter.SAME) {

    open class ResultViewHolder(view: TextView) : RecyclerView.ViewHolder(view) {
        /**
         * Set on every bind, so a tap reads the hit shown now, not the one the holder was first
         * created for.
         */
        var item: SearchResult? = null
    }
    class PageViewHolder(view: TextView) : ResultViewHolder(view)
    class CommunityViewHolder(view: TextView) : ResultViewHolder(view)

    /**
     * Returns 0 for a page hit and 1 for anything else, including communities and items not yet
     * loaded (null).
     */
    override fun getItemViewType(position: Int) = if ((getItem(position) as SearchResult?)?.result is Page) 0 else 1
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ResultViewHolder = TextView(parent.context).let {
        if (viewType == 0) PageViewHolder(it).apply { itemView.setOnClickListener(ClickDispatcher(this, this@SearchAdapter)) }
        else CommunityViewHolder(it).apply { itemView.setOnClickListener(ClickDispatcher(this, this@SearchAdapter)) }
    }
    override fun onBindViewHolder(holder: ResultViewHolder, position: Int) {
        holder.item = getItem(position) as SearchResult?
        (holder.itemView as TextView).text = holder.item?.title
    }
}
