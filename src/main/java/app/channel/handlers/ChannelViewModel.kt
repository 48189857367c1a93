package app.channel.handlers

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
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

    /** The messages others sent since the channel was last read; set by [showUnread]. */
    val unreadCount = MutableLiveData<Int>()

    /** Once the list holds the first unread [message]: jumps to it, counts and marks read up to the list's newest message. */
    fun showUnread(message: Message) = messages.observe(fragment.viewLifecycleOwner, object : Observer<MessageList> {
        override fun onChanged(value: MessageList) {
            val first = value.indexOfFirst { it.id == message.id }
            if (first < 0) return
            messages.removeObserver(this)
            scrollMode = ScrollBehavior.KEEP_POSITION
            fragment.binding.messageList.scrollToPosition(first)
            unreadCount.value = value.drop(first).count { it.sender != userPrefsStorage.userId }
            val newest = value.last()
            disposables.add(readSender.send(SendChannelRead(channelId, ChannelReadRequest(newest.id, newest.created)))
                .subscribeOn(Schedulers.io())
                .subscribe({
                    if (it !== SendChannelRead.EMPTY) {
                        messageRepository.channelReadDao.insert(ChannelRead(channelId, userPrefsStorage.userId, newest.created))
                    }
                }, errorReporter::report))
        }
    })
}
