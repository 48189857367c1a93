package app.channel.handlers

import android.content.Intent
import android.net.Uri
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import app.chat.message.FileMessageView
import app.entity.Message
import app.observers.ObserverDispatcher
import app.transfer.FileTransfer
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/** Row of a file message; a click opens the file's address with the device's viewer. */
class FileMessageViewHolder(view: FileMessageView) : RecyclerView.ViewHolder(view), KoinComponent {
    private val fileTransfer: FileTransfer by inject()

    fun bind(message: Message, owner: LifecycleOwner) {
        val view = itemView as FileMessageView
        view.text = message.text
        view.setOnClickListener { view.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(message.url))) }
        fileTransfer.status(message.id).observe(owner, ObserverDispatcher(this))
    }

    companion object {
        const val VIEW_TYPE = 3
    }
}
