package sync

import app.channels.ChannelWithMembers
import app.dao.ChatDao
import app.dao.ContactDao
import app.dao.MembershipDao
import app.entity.Chat
import app.entity.Membership
import app.entity.UserData
import app.prefs.SharedPrefsStorage
import com.coyoapp.messenger.android.io.api.CoyoApiInterface
import com.coyoapp.messenger.android.io.model.receive.ChannelResponse
import com.coyoapp.messenger.android.io.model.receive.ContentResponse
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate

const val SYNC_PAGE_SIZE = 50

/** Syncs the user's channels page by page into the chat table, with their members (see ChannelActionFunction kind 5). */
class ChannelSync(val api: CoyoApiInterface, val repository: ChatDao, val prefs: SharedPrefsStorage, val contacts: ContactDao, val members: MembershipDao)

/** Syncs all contacts page by page into the contact table (see ChannelActionFunction kind 6). */
class ContactSync(val api: CoyoApiInterface, val repository: ContactDao, val prefs: SharedPrefsStorage)

/**
 * Kind 0: page number -> that page of channels; kind 1: channels -> chat rows of this user with their members.
 * Generic only so that Java's raw use fits any operator.
 */
@Suppress("UNCHECKED_CAST")
class ChannelSyncFunction<T : Any, R : Any>(private val sync: ChannelSync, private val kind: Int) : Function<T, R> {
    override fun apply(input: T): R = (if (kind == 0) sync.api.getChannels(input as Int, SYNC_PAGE_SIZE)
    else (input as List<ChannelResponse>).map { ChannelWithMembers(Chat(it.id, sync.prefs.userId, it.type, modified = it.modified), it.members) }) as R
}

/** Kind 1: page number -> that page of contacts; kind 2: contacts -> all but the user. */
@Suppress("UNCHECKED_CAST")
class ContactSyncFunction<T : Any, R : Any>(private val sync: ContactSync, private val kind: Int) : Function<T, R> {
    override fun apply(input: T): R = (if (kind == 1) sync.api.getContacts(input as Int, SYNC_PAGE_SIZE)
    else (input as List<UserData>).filter { it.id != sync.prefs.userId }) as R
}

/** Stores synced chat rows, their memberships and the members other than the user as contacts. */
class ChannelSyncConsumer(private val sync: ChannelSync, kind: Int) : Consumer<List<ChannelWithMembers>> {
    override fun accept(channels: List<ChannelWithMembers>) {
        sync.repository.insertAll(channels.map { it.chat })
        sync.contacts.insertAll(channels.flatMap { it.members }.filter { it.id != sync.prefs.userId })
        sync.members.insertAll(channels.flatMap { c -> c.members.map { Membership("${c.chat.id}:${it.id}", it.id, c.chat.id) } })
    }
}

class ContactSyncConsumer(private val sync: ContactSync, kind: Int) : Consumer<List<UserData>> {
    override fun accept(contacts: List<UserData>) = sync.repository.insertAll(contacts)
}

/** A short page is the last one. */
object ChannelPageCheck : Predicate<ContentResponse<*>> {
    override fun test(page: ContentResponse<*>) = page.content.size < SYNC_PAGE_SIZE
}

object ContactPageCheck : Predicate<ContentResponse<*>> {
    override fun test(page: ContentResponse<*>) = page.content.size < SYNC_PAGE_SIZE
}
