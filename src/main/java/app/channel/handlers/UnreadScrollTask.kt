package app.channel.handlers

import paging.MessageList

/** Scrolls the channel list to the newest of [messages]. */
class UnreadScrollTask(private val messages: MessageList, private val viewModel: ChannelViewModel) : Runnable {
    override fun run() = viewModel.fragment.binding.messageList.scrollToPosition(messages.size - 1)
}
