package app.dao

/**
 * Converts a search string to a contact name filter clause,
 * doubling double quotes so the term stays inside the quoted patterns
 */
internal object ContactNameFilter : (String)->String {
    override fun invoke(search: String): String =
        search.replace("\"", "\"\"").let { term ->
            "(contact.firstName LIKE \"%$term%\" OR contact.lastName LIKE \"%$term%\" OR contact.displayName LIKE \"%$term%\")"
        }
}
