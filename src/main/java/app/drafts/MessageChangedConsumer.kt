package app.drafts

import app.entity.Draft
import com.coyoapp.messenger.android.feature.channel.DraftManager
import io.reactivex.functions.Consumer

/** Stores the composer's [message] as the draft of the manager's channel. */
class MessageChangedConsumer(private val draftManager: DraftManager) : Consumer<String> {
    override fun accept(message: String) = draftManager.draftDao.insert(Draft(draftManager.channelId, message))
}
