/*
 * Room access to the people table, whose rows map to Community and are split by localType and by
 * pendinginvite membership status. Single rows come as suspend or blocking lookups, LiveData or
 * Flow. Lists come as Paging sources sorted by fullname. Counts read the view_people_contacts view
 * and count each id once, and writes change membership or last-opened data in place.
 */
package app.dao

import androidx.lifecycle.LiveData
import androidx.paging.DataSource
import androidx.room.Dao
import androidx.room.Query
import com.coyoapp.messenger.android.io.persistence.data.Community
import com.coyoapp.messenger.android.io.persistence.data.CommunityLocalType
import com.coyoapp.messenger.android.io.persistence.data.MembershipStatus
import kotlinx.coroutines.flow.Flow

@Dao
abstract class CommunityDao:EntityDao<Community>() {
    @Query("select * from people where id = :id")
    abstract suspend fun fetchById(id: String):Community?

    @Query("select * from people where id = :id and localType = :type")
    abstract fun findByIdAndType(id: String, type: CommunityLocalType):Community?

    @Query("update people set pendinginvite = :status where id = :id")
    abstract fun updateMembership(id: String, status: MembershipStatus)

    /**
     * Writes active and lastopenedchat in one statement for the id; nothing changes for an unknown
     * id.
     */
    @Query("update people set lastopenedchat = :timestamp, active = :active where id = :id")
    abstract fun updateLastSeen(id: String, active: Boolean, timestamp: Long)

    @Query("select * from people where id = :id")
    abstract fun observeById(id: String): LiveData<Community?>

    /**
     * Paging source of one local type narrowed to one membership status, ordered by fullname.
     */
    @Query(
        value = "select * from people where localType = :localType and pendinginvite = :status order by fullname",
    )
    abstract fun pagedByStatus(localType: CommunityLocalType, status: MembershipStatus): DataSource.Factory<Int, Community>

    @Query(
        value = "select * from people where localType = :localType order by fullname",
    )
    abstract fun pagedByLocalType(localType: CommunityLocalType): DataSource.Factory<Int, Community>

    /**
     * name is used as a LIKE pattern as given, so callers add the % wildcards; for example '%ann%'
     * matches 'Joanna'. Matching ignores ASCII case.
     */
    @Query("select * from people where fullname like :name order by fullname")
    abstract fun pagedByName(name: String): DataSource.Factory<Int, Community>

    /**
     * distinct id counts a person once even if the view lists them in several rows.
     */
    @Query("select count(distinct id) from view_people_contacts where localType = :localType")
    abstract fun countByLocalType(localType: CommunityLocalType):Int

    @Query("select count(distinct id) from view_people_contacts where localType = :type")
    abstract fun countByType(type: CommunityLocalType):Int

    @Query("delete from people where id = :id")
    abstract fun deleteById(id: String)

    @Query(
        value = "select * from people where id = :id",
    )
    /**
     * Flow form of observeById; it emits null while no row has the id.
     */
    abstract fun observeCommunity(id: String): Flow<Community?>
}
