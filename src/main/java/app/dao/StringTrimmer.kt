/*
 * Maps a string to itself without leading and trailing whitespace, so ' ab ' becomes 'ab'.
 */
package app.dao

internal object StringTrimmer : (String)->String {
    override fun invoke(search: String): String = search.trim()
}
