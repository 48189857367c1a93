/*
 * Shows a channel's voice and image messages as a paged list, and each row opens its attachment in
 * an outside viewer. The fragment reads the channel id from its host activity. It asks the message
 * DAO for a paged source limited to the types "voice" and "image", builds a live paged list of 20
 * items per page, and hands it to an ObserverDispatcher for the view's lifetime. The adapter binds
 * each message as one line of text and sets a tap to start a view intent.
 */
package app.media

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.dao.MessageDao
import app.entity.Message
import app.lists.RowAdapter
import app.observers.ObserverDispatcher
import com.coyoapp.messenger.android.feature.channel.ChannelActivity
import com.coyoapp.messenger.android.feature.channel.attachment
import com.coyoapp.wwinside.engage.android.R
import org.koin.android.ext.android.inject

/**
 * Wraps the fragment's root view, which must itself be the RecyclerView.
 */
class MediaBinding(val recyclerView: RecyclerView)

/** The voice and image messages of the [ChannelActivity]'s channel. */
class MediaFragment : Fragment(R.layout.fragment_list) {
    private val dao: MessageDao by inject()
    val adapterLazy = lazy { MediaAdapter() }

    /**
     * requireView() only works between onCreateView and onDestroyView, and the cast needs the
     * layout's root to be a RecyclerView.
     */
    fun binding() = MediaBinding(requireView() as RecyclerView)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The host must be a ChannelActivity, or this cast throws.
        val channelId = (requireActivity() as ChannelActivity).channelId
        // Observing with viewLifecycleOwner stops delivery when the view is destroyed, even while
        // the fragment lives on.
        LivePagedListBuilder(dao.pagedByType(channelId, "voice", "image"), 20).build().observe(viewLifecycleOwner, ObserverDispatcher(this))
    }
}

/** Rows of attachment messages; a tap opens the attachment's address with the device's viewer. */
class MediaAdapter : PagedListAdapter<Any, RowAdapter.Holder>(RowAdapter.SAME) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = RowAdapter.Holder(
        LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false) as TextView
    )

    override fun onBindViewHolder(holder: RowAdapter.Holder, position: Int) {
        // Null items, such as paging placeholders, return early and leave the row as it was.
        val message = getItem(position) as Message? ?: return
        // A message without text shows its url instead.
        holder.text.text = message.text ?: message.url
        // The address opened is the attachment's url, not the message's url shown in the row.
        holder.text.setOnClickListener { it.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(message.attachment().url))) }
    }
}
