/*
 * True for strings with any non-whitespace character; '' and '  ' give false.
 */
package app.dao

internal object NonBlankFilter : (String)->Boolean {
    override fun invoke(string: String): Boolean = string.isNotBlank()
}
