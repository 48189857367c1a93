/*
 * Two RecyclerView adapters over SearchFilter lists. One shows checkable chips whose checked state
 * mirrors each filter's mutable selected flag, the other shows plain texts and carries a
 * FilterClickListener. Both set a ClickDispatcher on each row when it is created. selectOnly and
 * deselect change the flags and then notify the adapter, so the chips rebind.
 */
package search

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.clicks.ClickDispatcher
import com.google.android.material.chip.Chip

/**
 * selected is mutable and shared with the adapters, which read it on each bind.
 */
data class SearchFilter(val id: String, val name: String, var selected: Boolean = false)

/** Chips that toggle search filters; ALL and NA exclude every other filter. */
class FilterChipsAdapter(val searchFilters: List<SearchFilter>) : RecyclerView.Adapter<FilterChipsAdapter.ViewHolder>() {
    class ViewHolder(val chip: Chip) : RecyclerView.ViewHolder(chip)

    override fun getItemCount() = searchFilters.size
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(Chip(parent.context).apply { isCheckable = true }).also { it.chip.setOnClickListener(ClickDispatcher(this, it)) }
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.chip.text = searchFilters[position].name
        holder.chip.isChecked = searchFilters[position].selected
    }

    fun selectOnly(id: String) {
        // Every filter is reset, so an unknown id leaves none selected.
        searchFilters.forEach { it.selected = it.id == id }
        notifyItemRangeChanged(0, itemCount)
    }

    /**
     * Only filters that were selected are changed and redrawn.
     */
    fun deselect(id: String) = searchFilters.forEachIndexed { i, f ->
        if (f.id == id && f.selected) { f.selected = false; notifyItemChanged(i) }
    }
}

fun interface FilterClickListener { fun onFilterClicked(filter: SearchFilter) }

class SearchFiltersAdapter(val searchFilters: List<SearchFilter>, val filterClickListener: FilterClickListener) :
    RecyclerView.Adapter<SearchFiltersAdapter.ViewHolder>() {
    class ViewHolder(val text: TextView) : RecyclerView.ViewHolder(text)

    override fun getItemCount() = searchFilters.size
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(TextView(parent.context)).also { it.text.setOnClickListener(ClickDispatcher(this, it)) }
    override fun onBindViewHolder(holder: ViewHolder, position: Int) { holder.text.text = searchFilters[position].name }
}
