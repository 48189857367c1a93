package app.dao

/**
 * Converts a search string to a channel name filter clause,
 * doubling double quotes so the term stays inside the quoted pattern
 */
internal object ChannelNameFilter : (String)-> String {
    override fun invoke(search: String) =
        search.replace("\"", "\"\"").let { term -> "(channel.name LIKE \"%$term%\")" }
}
