/*
 * Room relation that loads a chat with the users linked to it through the membership table.
 */
package app.channels

import androidx.room.Embedded
import androidx.room.Junction
import androidx.room.Relation
import app.entity.Chat
import app.entity.Membership
import app.entity.UserData

/** A channel with its members (group_membership rows of the channel). */
data class ChannelWithMembers(
    @Embedded val chat: Chat,
    @Relation(parentColumn = "id", entityColumn = "id", associateBy = Junction(Membership::class, parentColumn = "groupId", entityColumn = "userId"))
    val members: List<UserData>,
) {
    /**
     * Joins the other members' names with ", ", using empty text for null names; members me, A and
     * B give "A, B".
     */
    fun name(me: String) = members.filter { it.id != me }.joinToString { it.displayName.orEmpty() }
}
