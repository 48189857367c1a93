package functions

import io.reactivex.functions.Function

/** First element of a list, or [default] for an empty one. */
class FirstOrDefault<T>(private val default: T) : Function<List<T>, T> {
    override fun apply(list: List<T>): T = if (list.isEmpty()) default else list[0]
}
