/*
 * Gives subclasses a paged list screen. Subclasses supply the LiveData of items and a label per
 * item, and RowAdapter renders each item as a single text row. Items with equal values count as
 * both the same item and the same content.
 */
package app.lists

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.observers.ObserverDispatcher
import com.coyoapp.wwinside.engage.android.R

/** A screen showing the paged [items] as one text row each; a tap calls [onItemClicked]. */
abstract class PagedListFragment(@LayoutRes layout: Int = R.layout.fragment_list) : Fragment(layout) {

  /**
   * Set in onViewCreated and null before the view exists.
   */
  var adapter: PagedListAdapter<Any, *>? = null

  /**
   * Observed through an ObserverDispatcher for the lifetime of the view.
   */
  abstract fun items(): LiveData<*>

  abstract fun label(item: Any): CharSequence?

  open fun onItemClicked(item: Any) {}

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    adapter = RowAdapter(this).also { view.findViewById<RecyclerView>(R.id.recyclerView).adapter = it }
    // Tied to viewLifecycleOwner, so observation stops when the view is destroyed.
    items().observe(viewLifecycleOwner, ObserverDispatcher(this))
  }
}

class RowAdapter(private val fragment: PagedListFragment) : PagedListAdapter<Any, RowAdapter.Holder>(SAME) {

  class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

  /**
   * The root of simple_list_item_1 is a TextView, which this cast relies on.
   */
  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(
    LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false) as TextView
  )

  /**
   * A null item, such as a paging placeholder, shows no text and ignores taps. The click listener
   * is replaced on every bind, so it always refers to the current item.
   */
  override fun onBindViewHolder(holder: Holder, position: Int) {
    val item = getItem(position)
    holder.text.text = item?.let(fragment::label)
    holder.text.setOnClickListener { item?.let(fragment::onItemClicked) }
  }

  /**
   * Equality decides both checks, so an item whose fields change is treated as one removed and a
   * new one inserted, not as one updated in place.
   */
  object SAME : DiffUtil.ItemCallback<Any>() {
    override fun areItemsTheSame(oldItem: Any, newItem: Any) = oldItem == newItem

    override fun areContentsTheSame(oldItem: Any, newItem: Any) = oldItem == newItem
  }
}
