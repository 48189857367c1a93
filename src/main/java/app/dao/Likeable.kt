package app.dao

/** Something whose rows carry a liked flag. */
interface Likeable {
    fun setFlagAll(ids: List<String>, liked: Boolean)

    fun setLiked(id: String, liked: Boolean) = setFlagAll(listOf(id), liked)
}
