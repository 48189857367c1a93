/*
 * Binds a voice message to the holder's MediaPlayer and reports transfer state through
 * FileTransfer. bind() runs again for each message a recycled holder gets, so it resets the player
 * before loading the new source. Preparation is asynchronous, and the prepared, error and
 * completion callbacks update the status and post VoicePlaybackTask updates to the view.
 */
package com.coyoapp.messenger.android.feature.channel

import androidx.lifecycle.LifecycleOwner
import app.channel.handlers.VoicePlaybackTask
import app.chat.message.VoiceMessageView
import app.entity.Message
import app.observers.ObserverDispatcher
import app.transfer.FileTransfer
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import viewholders.VoiceMessageHolder

class VoiceMessageViewHolder(view: VoiceMessageView) : VoiceMessageHolder(view), KoinComponent {
    private val fileTransfer: FileTransfer by inject()

    /** Loads the message's audio and wires play/pause; each state change is shown by a [VoicePlaybackTask]. */
    fun bind(message: Message, owner: LifecycleOwner) {
        val player = messageView.mediaPlayer
        fileTransfer.status(message.id).observe(owner, ObserverDispatcher(this))
        fileTransfer.update(message.id, FileTransfer.Status.LOADING)
        show(2)
        // reset returns the player to its idle state, which setDataSource requires; a recycled
        // holder's player may still be in another state.
        player.reset()
        // Without a url, binding stops here after the status has already been set to LOADING.
        player.setDataSource(message.attachment().url ?: return)
        player.setOnPreparedListener {
            // Duration is in milliseconds, so the progress bar runs over the clip's full length.
            messageView.audioProgress.max = it.duration
            fileTransfer.update(message.id, FileTransfer.Status.DONE)
            show(3)
        }
        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener.
        player.setOnErrorListener { _, _, _ -> fileTransfer.update(message.id, FileTransfer.Status.FAILED); true }
        player.setOnCompletionListener { show(3) }
        player.prepareAsync()
        messageView.playButton.setOnClickListener { player.start(); show(1) }
        messageView.pauseButton.setOnClickListener { player.pause(); show(0) }
    }

    /**
     * Posting queues the update on the view's UI thread behind the current work, including when it
     * is called from player callbacks.
     */
    private fun show(action: Int) = messageView.post(VoicePlaybackTask(this, action))

    companion object {
        const val VIEW_TYPE = 2
    }
}
