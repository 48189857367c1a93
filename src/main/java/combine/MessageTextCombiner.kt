package combine

import io.reactivex.functions.BiFunction

/** Pairs a text to send with the time of the channel's latest message. */
object MessageTextCombiner : BiFunction<String, Long, Pair<String, Long>> {
    override fun apply(text: String, latestTime: Long) = text to latestTime
}
