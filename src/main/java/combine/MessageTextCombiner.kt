/*
 * An Rx BiFunction that pairs its text and time inputs in that order.
 */
package combine

import io.reactivex.functions.BiFunction

object MessageTextCombiner : BiFunction<String, Long, Pair<String, Long>> {
    override fun apply(text: String, latestTime: Long) = text to latestTime
}
