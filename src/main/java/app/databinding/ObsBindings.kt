/*
 * Hand-written view bindings. Each companion bind takes an inflated root view and returns a holder
 * of its named child views, which it finds either by id or by casting the root itself.
 */
package app.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.coyoapp.wwinside.engage.android.R

class CommunitiesBinding(val swipeRefreshLayout: SwipeRefreshLayout) {
  companion object {
    /**
     * The root itself is the SwipeRefreshLayout, so any other root type makes this cast throw
     * ClassCastException.
     */
    fun bind(view: View) = CommunitiesBinding(view as SwipeRefreshLayout)
  }
}

class UsersBinding(val toolbarTitle: TextView, val recyclerView: RecyclerView) {
  companion object {
    fun bind(view: View) = UsersBinding(view.findViewById(R.id.toolbarTitle), view.findViewById(R.id.recyclerView))
  }
}

class ContactDetailsBinding(val toolbarTitle: TextView, val contactInfo: TextView) {
  companion object {
    fun bind(view: View) = ContactDetailsBinding(view.findViewById(R.id.toolbarTitle), view.findViewById(R.id.contactInfo))
  }
}

class ChannelAttachmentsBinding(private val root: LinearLayout, val toolbarTitle: TextView, val recyclerView: RecyclerView) {
  fun getRoot() = root

  companion object {
    /**
     * Inflates with no parent, so the root's layout_ attributes are not applied until the view is
     * added to one.
     */
    fun inflate(inflater: LayoutInflater) = bind(inflater.inflate(R.layout.channel_attachments, null, false))

    /**
     * The root must be a LinearLayout, because it is cast and then kept as the binding's root.
     */
    fun bind(view: View) = ChannelAttachmentsBinding(view as LinearLayout, view.findViewById(R.id.toolbarTitle), view.findViewById(R.id.recyclerView))
  }
}
