/*
 * Returns false for empty or whitespace-only strings and true otherwise.
 */
package app.dao

internal object NonBlankStringFilter : (String)->Boolean {
    override fun invoke(string: String): Boolean {
        return string.isNotBlank()
    }
}
