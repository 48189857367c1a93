/*
 * Reads group_membership rows joined to people for names, plus counts per group and per
 * pendinginvite value.
 */
package app.dao

import androidx.room.Dao
import androidx.room.Query
import app.entity.MemberInfo
import app.entity.Membership

@Dao
abstract class MembershipDao:EntityDao<Membership>() {
    /**
     * The left join keeps memberships whose user is missing from people, giving them a null name.
     * Returns at most 20 pending rows, sorted by name ignoring case.
     */
    @Query("select m.id, userId, groupId, p.fullName as name from group_membership as m left join people p on m.userId is p.id where groupId = :groupId and m.pendinginvite = 'pending' order by p.fullName collate nocase limit 20")
    abstract fun pagedMembers(groupId: String):io.reactivex.Observable<List<MemberInfo>>

    /**
     * Every member row also carries pendingInvites, the sum of flags over the group's pending
     * rows, which coalesce makes 0 when there are none.
     */
    @Query("SELECT m.id, userId, groupId, p.displayName as displayName, (select coalesce(sum(flags), 0) from group_membership where groupId = :groupId and pendinginvite = 'pending') as pendingInvites FROM group_membership as m left join people p on m.userId is p.id WHERE groupId = :groupId and m.pendinginvite = 'member' ORDER BY p.displayName collate nocase limit 20")
    abstract fun findMembers(groupId: String):List<MemberInfo>

    /**
     * flag is compared with pendinginvite, for example 'member' or 'pending'.
     */
    @Query("select count(id) from group_membership where groupId = :groupId and pendinginvite = :flag")
    abstract fun countMembers(groupId: String, flag: String):Int

    @Query("select count(id) from group_membership where groupId = :groupId")
    abstract fun countByGroup(groupId: String):Int
}
