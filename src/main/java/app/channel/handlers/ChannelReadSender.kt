package app.channel.handlers

import com.coyoapp.messenger.android.io.api.CoyoApiInterface
import io.reactivex.Single
import io.reactivex.functions.Function
import model.SendChannelRead

/** Sends channel-read markers; see [ChannelActionFunction] kinds 0 and 1. */
class ChannelReadSender(@JvmField val api: CoyoApiInterface) {
    /** Emits [read] once the server accepted it, else [SendChannelRead.EMPTY]. */
    fun send(read: SendChannelRead): Single<SendChannelRead> = Single.just(read).flatMap(typed(ChannelActionFunction(this)))
}

/** [ChannelActionFunction] implements the raw Function; this gives it the types of the kind in use. */
@Suppress("UNCHECKED_CAST")
fun <T, R> typed(function: ChannelActionFunction) = function as Function<T, R>
