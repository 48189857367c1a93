/*
 * Strips leading and trailing whitespace, so '  x ' becomes 'x'; inner spaces stay.
 */
package app.dao

internal object TrimmedStringMapper : (String)->String {
    override fun invoke(string: String): String {
        return string.trim()
    }
}
