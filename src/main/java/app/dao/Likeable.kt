/*
 * Implementers supply only the bulk like-flag update, and a single-id update goes through it as a
 * one-item list.
 */
package app.dao

interface Likeable {
    fun setFlagAll(ids: List<String>, liked: Boolean)

    fun setLiked(id: String, liked: Boolean) = setFlagAll(listOf(id), liked)
}
