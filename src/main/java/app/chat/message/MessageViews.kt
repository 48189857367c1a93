package app.chat.message

import com.coyoapp.messenger.android.views.AttachmentDocs
import android.content.Context
import android.media.MediaPlayer
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import app.transfer.FileTransfer

/** Row of a voice message: play/pause, progress and time, with its own player. */
class VoiceMessageView(context: Context) : LinearLayout(context) {
    val playButton: View = ImageButton(context).apply { setImageResource(android.R.drawable.ic_media_play) }
    val pauseButton: View = ImageButton(context).apply { setImageResource(android.R.drawable.ic_media_pause) }
    val audioProgress = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal)
    val messageData = TextView(context)
    val mediaPlayer = MediaPlayer()

    init {
        pauseButton.visibility = GONE
        listOf(playButton, pauseButton, audioProgress, messageData).forEach(::addView)
    }

    /** Playing is possible once the audio has loaded. */
    fun setFileTransferStatus(status: FileTransfer.Status) {
        playButton.isEnabled = status == FileTransfer.Status.DONE
    }
}

/** Row of a file message: its document, dimmed until the file is available, over the download's progress. */
class FileMessageView(context: Context) : AttachmentDocs(context) {
    val transferProgress = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal)

    fun setFileTransferStatus(status: FileTransfer.Status) {
        alpha = if (status == FileTransfer.Status.DONE) 1f else 0.5f
    }
}
