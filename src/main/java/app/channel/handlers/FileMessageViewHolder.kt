/*
 * Binds a file message row. It shows the attachment and adds a progress bar, then feeds the row's
 * transfer status and progress from FileTransfer, keyed by message id. It starts the download only
 * when the message has a URL.
 */
package app.channel.handlers

import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import app.chat.message.FileMessageView
import app.entity.Message
import app.observers.ObserverDispatcher
import app.transfer.FileTransfer
import com.coyoapp.messenger.android.feature.channel.attachment
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/** Row of a file message, downloading its file; a click opens the document (ClickDispatcher kind 23). */
class FileMessageViewHolder(view: FileMessageView) : RecyclerView.ViewHolder(view), KoinComponent {
    /**
     * Resolved lazily from Koin on the first bind.
     */
    private val fileTransfer: FileTransfer by inject()

    fun bind(message: Message, owner: LifecycleOwner) {
        val view = itemView as FileMessageView
        view.setAttachments(listOf(message.attachment()))
        view.addView(view.transferProgress)
        fileTransfer.status(message.id).observe(owner, ObserverDispatcher(this))
        fileTransfer.progress(message.id).observe(owner, ObserverDispatcher(view.transferProgress))
        message.url?.let { fileTransfer.download(message.id, it) }
    }

    companion object {
        const val VIEW_TYPE = 3
    }
}
