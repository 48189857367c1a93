package channels

import android.os.Bundle
import android.view.View
import androidx.paging.LivePagedListBuilder
import app.channel.handlers.ChannelActionFunction
import app.channel.handlers.RxViewModel
import app.dao.ChatDao
import app.entity.Chat
import app.lists.PagedListFragment
import app.prefs.SharedPrefsStorage
import com.coyoapp.messenger.android.feature.channel.ChannelActivity
import org.koin.androidx.viewmodel.ext.android.viewModel
import sync.ChannelSync

/** The channel list: the current user's stored chats; [refresh] syncs all channels from the server. */
class ChannelsViewModel(@JvmField val channelSync: ChannelSync, chatDao: ChatDao, prefs: SharedPrefsStorage) : RxViewModel() {
    val chats = LivePagedListBuilder(chatDao.pagedByParent(prefs.currentUserId()), 20).build()

    fun refresh() = runOnce(ChannelActionFunction(this))
}

/** Lists the channels, synced when it opens; a tap opens the channel. */
class ChannelsFragment : PagedListFragment() {
    private val viewModel: ChannelsViewModel by viewModel()

    override fun items() = viewModel.chats

    override fun label(item: Any) = (item as Chat).id

    override fun onItemClicked(item: Any) = startActivity(ChannelActivity.intent(requireContext(), (item as Chat).id))

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.refresh()
    }
}
