/*
 * Per-channel view model that loads the channel row with its members from the message store,
 * observes it for its whole life, and lets the user leave. updateMembers looks up contacts by id
 * and publishes them as users. leave() drives actionState through LOADING to FINISHED or IDLE.
 */
package app.channel.handlers

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.channels.ChannelWithMembers
import app.dao.ChatDao
import app.dao.ContactDao
import app.dao.MessageDao
import app.errors.ErrorHandler
import app.model.User
import app.observers.ObserverDispatcher
import app.prefs.SharedPrefsStorage
import com.coyoapp.messenger.android.feature.channel.details.group.GroupActionState
import com.coyoapp.messenger.android.io.api.CoyoApiInterface
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The [members] of channel [channelId] other than the user (see ObserverDispatcher kind 7), and leaving it. */
class ChannelMembersHandler(
    val session: SharedPrefsStorage,
    private val contacts: ContactDao,
    private val chats: ChatDao,
    private val api: CoyoApiInterface,
    private val errorHandler: ErrorHandler,
    messages: MessageDao,
    private val channelId: String,
) : ViewModel(), CoroutineScope {
    /**
     * Coroutines launched here run in viewModelScope and are cancelled when the view model is
     * cleared.
     */
    override val coroutineContext get() = viewModelScope.coroutineContext
    val members = MutableLiveData<List<User>>()
    val actionState = MutableLiveData(GroupActionState.IDLE)
    private val channel = MediatorLiveData<ChannelWithMembers>().apply {
        // Null emissions are dropped, so the last known channel stays.
        addSource(messages.observeWithMembers(channelId)) { if (it != null) value = it }
    }
    private val observer = ObserverDispatcher(this)

    init {
        // A view model has no lifecycle owner, so it observes forever and must detach in
        // onCleared.
        channel.observeForever(observer)
    }

    override fun onCleared() = channel.removeObserver(observer)

    /**
     * Reads contacts on the IO dispatcher and posts the result, so it may be called from any
     * coroutine; members keep the order findContacts returns.
     */
    suspend fun updateMembers(ids: List<String>) =
        members.postValue(withContext(Dispatchers.IO) { contacts.findContacts(ids) }.map { User(it.id, it.displayName) })

    /** Leaves the channel on the server and forgets it here; FINISHED on success, else back to IDLE. */
    fun leave() {
        // Set synchronously with setValue, so leave must be called on the main thread.
        actionState.value = GroupActionState.LOADING
        launch(Dispatchers.IO) {
            actionState.postValue(try {
                // A failed response throws here, so the local chat is deleted only after the
                // server agreed.
                check(api.leaveChannel(channelId, session.currentUserId()).isSuccessful)
                chats.deleteChat(channelId)
                GroupActionState.FINISHED
            } catch (e: Exception) {
                errorHandler.handle(e)
                GroupActionState.IDLE
            })
        }
    }
}
