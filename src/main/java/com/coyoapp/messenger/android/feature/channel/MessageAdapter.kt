package com.coyoapp.messenger.android.feature.channel

import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import app.channel.handlers.FileMessageViewHolder
import app.chat.message.FileMessageView
import app.chat.message.VoiceMessageView
import app.entity.Message

/** Rows of a channel: voice, file and text messages. */
class MessageAdapter(private val owner: LifecycleOwner) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var messages: List<Message> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun getItemCount() = messages.size

    override fun getItemViewType(position: Int) = when (messages[position].type) {
        "voice" -> VoiceMessageViewHolder.VIEW_TYPE
        "file" -> FileMessageViewHolder.VIEW_TYPE
        else -> 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = when (viewType) {
        VoiceMessageViewHolder.VIEW_TYPE -> VoiceMessageViewHolder(VoiceMessageView(parent.context))
        FileMessageViewHolder.VIEW_TYPE -> FileMessageViewHolder(FileMessageView(parent.context))
        else -> object : RecyclerView.ViewHolder(TextView(parent.context)) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val message = messages[position]
        when (holder) {
            is VoiceMessageViewHolder -> holder.bind(message, owner)
            is FileMessageViewHolder -> holder.bind(message, owner)
            else -> (holder.itemView as TextView).text = message.text
        }
    }
}
