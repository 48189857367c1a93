package overview

import androidx.lifecycle.MutableLiveData
import app.channel.handlers.ChannelActionFunction
import app.channel.handlers.RxViewModel
import app.prefs.SharedPrefsStorage
import repository.MessageRepository

/** Overview of one channel ([itemId]); [refresh] reloads its messages from the server, then sets [refreshed]. */
class OverviewViewModel(
    @JvmField val itemId: String,
    @JvmField val repository: MessageRepository,
    @JvmField val userPrefsStorage: SharedPrefsStorage
) : RxViewModel() {
    val refreshed = MutableLiveData<Unit>()

    fun refresh() = runOnce(ChannelActionFunction(this)) { refreshed.postValue(Unit) }
}
