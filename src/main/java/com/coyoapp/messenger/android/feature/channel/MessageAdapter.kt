/*
 * Renders a channel's messages as rows chosen by message type. Voice and file rows use their own
 * holders, images use an AttachmentWithPreview, and everything else uses a plain TextView. Link
 * handling comes in as a LinkMessageClickedHandler, so the adapter opens nothing itself. firstLink
 * and attachment() are shared helpers that the fragment and the voice holder also use.
 */
package com.coyoapp.messenger.android.feature.channel

import android.util.Patterns
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import app.channel.handlers.FileMessageViewHolder
import app.chat.message.FileMessageView
import app.chat.message.VoiceMessageView
import app.entity.Message
import app.prefs.SharedPrefsStorage
import app.ui.clicks.ClickDispatcher
import com.coyoapp.messenger.android.io.model.LinkPreviewResponse
import com.coyoapp.messenger.android.io.model.receive.VideoPreviewResponse
import com.coyoapp.messenger.android.io.persistence.data.Attachment
import com.coyoapp.messenger.android.views.AttachmentWithPreview
import handlers.LinkMessageClickedHandler
import links.UrlUtils
import org.koin.core.context.GlobalContext

/** The message's file, its address resolved against the server URL. */
fun Message.attachment() = Attachment(id, parent, name = text, url = url?.let { UrlUtils.resolveUrl(it, GlobalContext.get().get<SharedPrefsStorage>().serverUrl) })

/**
 * Returns the first web address that Patterns.WEB_URL finds anywhere in the text. It returns null
 * for null text or for no match, and later matches are ignored.
 */
fun firstLink(text: CharSequence?) = text?.let(Patterns.WEB_URL::matcher)?.takeIf { it.find() }?.group()

/** Rows of a channel: voice, file, image and text messages; images and links in texts open through [links]. */
class MessageAdapter(private val owner: LifecycleOwner, private val links: LinkMessageClickedHandler) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var messages: List<Message> = emptyList()
        set(value) {
            field = value
            // Any new list rebinds every row; there is no diffing, so each emission of the message
            // list redraws all rows.
            notifyDataSetChanged()
        }

    override fun getItemCount() = messages.size

    // Type strings map to view types, and an unknown or null type falls back to 0, the text row.
    override fun getItemViewType(position: Int) = when (messages[position].type) {
        "voice" -> VoiceMessageViewHolder.VIEW_TYPE
        "file" -> FileMessageViewHolder.VIEW_TYPE
        "image" -> 4
        else -> 0
    }

    // The branches are checked in order, so the first matching constant wins.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = when (viewType) {
        VoiceMessageViewHolder.VIEW_TYPE -> VoiceMessageViewHolder(VoiceMessageView(parent.context))
        FileMessageViewHolder.VIEW_TYPE -> FileMessageViewHolder(FileMessageView(parent.context))
        4 -> object : RecyclerView.ViewHolder(AttachmentWithPreview(parent.context)) {}
        else -> object : RecyclerView.ViewHolder(TextView(parent.context)) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val message = messages[position]
        val view = holder.itemView
        // Holders are told apart by their class and the image row by its view's class. Every other
        // row must be the TextView created in the else branch above.
        when {
            holder is VoiceMessageViewHolder -> holder.bind(message, owner)
            holder is FileMessageViewHolder -> holder.bind(message, owner)
            view is AttachmentWithPreview -> view.setAttachment(message.attachment()) { url, _ -> links.onLinkClicked(url) }
            else -> (view as TextView).run {
                text = message.text
                // A link in the text is its preview; video sites open as a video link preview.
                setOnClickListener(firstLink(text)?.let {
                    // Matches "youtube", "youtu.be" or "vimeo" anywhere in the link, including its
                    // path or query.
                    if (Regex("youtu\\.?be|vimeo").containsMatchIn(it)) ClickDispatcher(links, VideoPreviewResponse(it))
                    else ClickDispatcher(links, LinkPreviewResponse(it))
                })
            }
        }
    }
}
