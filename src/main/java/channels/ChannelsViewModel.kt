package channels

import app.channel.handlers.ChannelActionFunction
import app.channel.handlers.RxViewModel
import sync.ChannelSync

/** The channel list; [refresh] syncs all channels from the server. */
class ChannelsViewModel(@JvmField val channelSync: ChannelSync) : RxViewModel() {
    fun refresh() = runOnce(ChannelActionFunction(this))
}
