/*
 * Screen and view model for creating a channel from picked contacts. The fragment passes the picks
 * to CreateChannelViewModel.create. That call asks the server for the channel, stores the chat and
 * one membership per member including the user, and posts the outcome to result as Loading,
 * Created or Failed. The fragment observes result through its dispatcher and exposes a progress
 * dialog and a navigator.
 */
package app.channelcreation

import android.app.ProgressDialog
import android.os.Bundle
import android.view.View
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.base.Navigator
import app.contactpicker.ContactPickerFragment
import app.contactpicker.ContactPickerViewModel
import app.dao.ChatDao
import app.dao.ContactDao
import app.dao.MembershipDao
import app.entity.Chat
import app.entity.Membership
import app.errors.ErrorHandler
import app.observers.ObserverDispatcher
import app.prefs.SharedPrefsStorage
import com.coyoapp.messenger.android.io.api.CoyoApiInterface
import com.coyoapp.messenger.android.io.model.send.CreateChannelRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.android.ext.android.get
import org.koin.androidx.viewmodel.ext.android.viewModel as koinViewModel

/**
 * Loading is set before the request, Created carries the new channel's id, and Failed follows any
 * exception.
 */
sealed class CreateChannelResult {
    object Loading : CreateChannelResult()
    class Created(val channelId: String) : CreateChannelResult()
    object Failed : CreateChannelResult()
}

class CreateChannelViewModel(
    private val api: CoyoApiInterface,
    contacts: ContactDao,
    private val chats: ChatDao,
    private val memberships: MembershipDao,
    private val prefs: SharedPrefsStorage,
    private val errorHandler: ErrorHandler,
) : ContactPickerViewModel(contacts) {
    val result = MutableLiveData<CreateChannelResult>()

    /** Creates a channel of the user and [memberIds] on the server and keeps it here. */
    fun create(memberIds: List<String>) {
        // Set with setValue, so create must be called on the main thread.
        result.value = CreateChannelResult.Loading
        viewModelScope.launch(Dispatchers.IO) {
            result.postValue(try {
                // A response without a body throws here and ends as Failed.
                val channel = api.createChannel(CreateChannelRequest(memberIds)).body()!!
                chats.insert(Chat(channel.id, prefs.userId, channel.type, modified = channel.modified))
                // Membership ids join the channel id and the user id, e.g. channel c1 and user u2
                // give "c1:u2"; the user is added to the picked ids.
                memberships.insertAll((memberIds + prefs.userId).map { Membership("${channel.id}:$it", it, channel.id) })
                CreateChannelResult.Created(channel.id)
            } catch (e: Exception) {
                errorHandler.handle(e)
                CreateChannelResult.Failed
            })
        }
    }
}

class CreateChannelFragment : ContactPickerFragment() {
    private val vm: CreateChannelViewModel by koinViewModel()
    /**
     * Not cancelable, so the user cannot dismiss it while a request runs.
     */
    @Suppress("DEPRECATION")
    private val progress by lazy { ProgressDialog(requireContext()).apply { setCancelable(false) } }

    override fun viewModel() = vm

    fun progressDialog() = progress

    /**
     * Each call builds a new Navigator.
     */
    fun navigator() = Navigator(requireActivity(), get())

    override fun onPicked(ids: List<String>) = vm.create(ids)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        vm.result.observe(viewLifecycleOwner, ObserverDispatcher(this))
    }
}
