/*
 * A RecyclerView holder wrapping one VoiceMessageView, open for subclassing.
 */
package viewholders

import androidx.recyclerview.widget.RecyclerView
import app.chat.message.VoiceMessageView

open class VoiceMessageHolder(@JvmField val messageView: VoiceMessageView) : RecyclerView.ViewHolder(messageView)
