package app.channel.handlers

import com.coyoapp.messenger.android.feature.channel.ScrollBehavior
import paging.MessageList

/** Scrolls the channel list to the newest of [messages], unless it has since jumped to the first unread one. */
class UnreadScrollTask(private val messages: MessageList, private val viewModel: ChannelViewModel) : Runnable {
    override fun run() {
        if (viewModel.scrollMode == ScrollBehavior.SCROLL_TO_LAST_MESSAGE) viewModel.fragment.binding.messageList.scrollToPosition(messages.size - 1)
    }
}
