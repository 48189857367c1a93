package repository

import app.dao.ChannelReadDao
import app.dao.MessageDao
import app.entity.Message
import com.coyoapp.messenger.android.io.api.CoyoApiInterface
import com.coyoapp.messenger.android.io.model.send.SendMessageRequest
import io.reactivex.Completable
import io.reactivex.Observable

/** Messages and read markers of channels: local tables kept in step with the server. */
class MessageRepository(
    @JvmField val messageDao: MessageDao,
    @JvmField val channelReadDao: ChannelReadDao,
    private val api: CoyoApiInterface
) {
    fun refresh(channelId: String, userId: String): Observable<List<Message>> =
        api.getMessages(channelId, userId).doOnNext { messageDao.upsertAll(it) }

    /** Stores [message] as sending (status 0), posts it, then marks it sent (status 1). */
    fun send(message: Message): Completable = Completable.fromAction { messageDao.insert(message) }
        .andThen(api.sendMessage(message.parent, message.id, SendMessageRequest(message.text)))
        .doOnSuccess { if (it.isSuccessful) messageDao.insert(message.copy(status = 1)) }
        .ignoreElement()
}
