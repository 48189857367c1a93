/*
 * Sends typed messages of one channel to the message repository off the main thread; errors go to
 * the error reporter.
 */
package app.channel.handlers

import app.entity.Message
import app.prefs.SharedPrefsStorage
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import reporting.ErrorReporter
import repository.MessageRepository
import java.util.UUID

class MessageInputViewModel(
    @JvmField val channelId: String,
    @JvmField val messageRepository: MessageRepository,
    private val userPrefsStorage: SharedPrefsStorage,
    private val errorReporter: ErrorReporter
) : RxViewModel() {
    /** Sends [text], timed after the channel's latest message so it sorts last. */
    fun send(text: String) {
        // The action function turns the text into the body and the channel's latest timestamp.
        // created is then the later of now and latest+1: now 1000 with latest 1500 gives 1501, and
        // latest 500 gives 1000.
        disposables.add(Observable.just(text)
            .flatMap(typed<String, Observable<Pair<String, Long>>>(ChannelActionFunction(this)))
            .flatMapCompletable { (body, latest) ->
                val created = maxOf(System.currentTimeMillis(), latest + 1)
                // Each send gets a new random id.
                messageRepository.send(Message(UUID.randomUUID().toString(), channelId, userPrefsStorage.userId, body, created = created))
            }
            .subscribeOn(Schedulers.io())
            .subscribe({}, errorReporter::report))
    }
}
