package unread

import app.entity.ChannelRead
import io.reactivex.Observable
import io.reactivex.functions.Function
import repository.MessageRepository

/** Id of the first message of [channelId] that others sent after [me] last read the channel. */
class UnreadCountLoader(
    private val repository: MessageRepository,
    private val channelId: String,
    private val me: String
) : Function<ChannelRead, Observable<String>> {
    override fun apply(read: ChannelRead): Observable<String> =
        repository.messageDao.findFirstUnread(channelId, read.lastRead, me).toObservable()
}
