package app.channel.handlers

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.map
import app.entity.ChannelRead
import app.entity.ChannelReadRequest
import app.entity.Message
import app.prefs.SharedPrefsStorage
import com.coyoapp.messenger.android.feature.channel.ChannelFragment
import com.coyoapp.messenger.android.feature.channel.ScrollBehavior
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import model.SendChannelRead
import paging.MessageList
import reporting.ErrorReporter
import repository.MessageRepository

/** State of one open channel: its messages, the scroll mode and the unread jump (see [ChannelObserver]). */
class ChannelViewModel(
    @JvmField val channelId: String,
    @JvmField val messageRepository: MessageRepository,
    @JvmField val userPrefsStorage: SharedPrefsStorage,
    @JvmField val errorReporter: ErrorReporter,
    private val readSender: ChannelReadSender
) : RxViewModel() {
    @JvmField val mainScheduler: Scheduler = AndroidSchedulers.mainThread()
    @JvmField var scrollMode = ScrollBehavior.SCROLL_TO_LAST_MESSAGE

    /** The screen showing this channel; it sets itself when its view is created. */
    lateinit var fragment: ChannelFragment

    val messages: LiveData<MessageList> = messageRepository.messageDao.observeMessages(channelId).map(::MessageList)

    /** The unread messages as the channel was opened. */
    val unreadCount = liveData(Dispatchers.IO) { emit(messageRepository.messageDao.countUnread(channelId, userPrefsStorage.userId)) }

    /** Jumps to the first unread [message] and marks the channel read up to its newest message. */
    fun showUnread(message: Message) {
        val list = messages.value ?: return
        scrollMode = ScrollBehavior.KEEP_POSITION
        fragment.binding.messageList.scrollToPosition(list.indexOfFirst { it.id == message.id })
        val now = System.currentTimeMillis()
        disposables.add(readSender.send(SendChannelRead(channelId, ChannelReadRequest(list.last().id, now)))
            .subscribeOn(Schedulers.io())
            .subscribe({
                if (it !== SendChannelRead.EMPTY) {
                    messageRepository.channelReadDao.insert(ChannelRead(channelId, userPrefsStorage.userId, now))
                }
            }, errorReporter::report))
    }
}
