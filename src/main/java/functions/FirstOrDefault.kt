/*
 * Yields a list's first element, or the default when empty.
 */
package functions

import io.reactivex.functions.Function

class FirstOrDefault<T>(private val default: T) : Function<List<T>, T> {
    override fun apply(list: List<T>): T = if (list.isEmpty()) default else list[0]
}
