package channels

import android.os.Bundle
import android.view.View
import androidx.paging.LivePagedListBuilder
import app.channel.handlers.ChannelActionFunction
import app.channel.handlers.RxViewModel
import app.channels.ChannelWithMembers
import app.dao.MessageDao
import app.lists.PagedListFragment
import app.prefs.SharedPrefsStorage
import com.coyoapp.messenger.android.feature.channel.ChannelActivity
import org.koin.androidx.viewmodel.ext.android.viewModel
import sync.ChannelSync

/** The channel list: the current user's stored channels with their members; [refresh] syncs all channels from the server. */
class ChannelsViewModel(@JvmField val channelSync: ChannelSync, messageDao: MessageDao, val prefs: SharedPrefsStorage) : RxViewModel() {
    val chats = LivePagedListBuilder(messageDao.pagedWithMembers(prefs.currentUserId()), 20).build()

    fun refresh() = runOnce(ChannelActionFunction(this))
}

/** Lists the channels by name, synced when it opens; a tap opens the channel. */
class ChannelsFragment : PagedListFragment() {
    private val viewModel: ChannelsViewModel by viewModel()

    override fun items() = viewModel.chats

    override fun label(item: Any) = (item as ChannelWithMembers).name(viewModel.prefs.userId)

    override fun onItemClicked(item: Any) = startActivity(ChannelActivity.intent(requireContext(), (item as ChannelWithMembers).chat.id))

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.refresh()
    }
}
