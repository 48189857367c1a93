/*
 * Pages stored file details into plain text rows that show each file's name. Each row's click
 * listener is a ClickDispatcher built from the holder and the file. Items are compared through the
 * shared RowAdapter.SAME callback, cast to this item type.
 */
package files

import android.view.ViewGroup
import android.widget.TextView
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.base.Navigator
import app.lists.RowAdapter
import app.ui.clicks.ClickDispatcher
import com.coyoapp.messenger.android.io.persistence.data.FileDetails

class FilesAdapter(private val navigator: Navigator) :
    PagedListAdapter<FileDetails?, FilesAdapter.FileViewHolder>(RowAdapter.SAME as DiffUtil.ItemCallback<FileDetails?>) {
    class FileViewHolder(view: TextView, val navigator: Navigator) : RecyclerView.ViewHolder(view) {
        fun bind(fileDetails: FileDetails) {
            (itemView as TextView).text = fileDetails.name
            itemView.setOnClickListener(ClickDispatcher(this, fileDetails))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = FileViewHolder(TextView(parent.context), navigator)
    /**
     * getItem returns null for a placeholder that is not loaded yet; that row is left unbound.
     */
    override fun onBindViewHolder(holder: FileViewHolder, position: Int) { getItem(position)?.let(holder::bind) }
}
