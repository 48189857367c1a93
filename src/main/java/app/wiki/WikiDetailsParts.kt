/*
 * Holds small view helpers for the wiki details screen. An adapter shows page titles as plain text
 * rows, a Runnable scrolls the screen to the comment input and focuses it, and a suspend extension
 * lets the fragment await the view model's count reload.
 */
package app.wiki

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.coyoapp.wwinside.engage.android.R
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

class DetailsPageListItem(val title: String)

class DetailsPageListItemAdapter : RecyclerView.Adapter<DetailsPageListItemAdapter.Holder>() {
    /**
     * Replacing or editing this list does not notify the adapter, so whoever changes it must call
     * a notify method afterwards.
     */
    var pages: MutableList<DetailsPageListItem> = mutableListOf()

    override fun getItemCount() = pages.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false) as TextView)

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.text.text = pages[position].title
    }

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)
}

/** Kind 0: scrolls the comments sheet down to the input box. */
class ScrollToInputRunnable(private val fragment: WikiDetailsFragment, kind: Int) : Runnable {
    override fun run() {
        // Returns quietly when the fragment's view is already gone, for example after
        // onDestroyView.
        val view = fragment.view ?: return
        val input = view.findViewById<View>(R.id.inputBox)
        // input.bottom is measured in the input's parent's coordinates and is used here as the
        // scroll target.
        view.findViewById<NestedScrollView>(R.id.fragmentContainer).smoothScrollTo(0, input.bottom)
        input.requestFocus()
    }
}

suspend fun WikiDetailsFragment.loadLikeCounts(): Any? =
    suspendCoroutineUninterceptedOrReturn { viewModel.reloadLikeAndCommentCount(it) }
