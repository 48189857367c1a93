/*
 * Builds, in code, a vertical list of channel actions for the hosting ChannelActivity. Media and
 * members open fragments in the activity, attachments starts its own activity, and copy link puts
 * the channel's web link on the clipboard. The confirmation text goes into the toast LiveData,
 * which the fragment observes for its view lifecycle.
 */
package app.channelinfo

import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import app.groupdetails.GroupDetailsFragment
import app.media.MediaFragment
import app.observers.ObserverDispatcher
import app.prefs.SharedPrefsStorage
import com.coyoapp.messenger.android.feature.channel.ChannelActivity
import com.coyoapp.messenger.android.feature.channel.media.ChannelAttachmentsActivity
import com.coyoapp.wwinside.engage.android.R
import org.koin.android.ext.android.get

/** The actions on the [ChannelActivity]'s channel; their confirmations show as toasts. */
class ChannelInfoFragment : Fragment() {
    private val toast = MutableLiveData<String>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The host must be a ChannelActivity, or this cast throws.
        val activity = requireActivity() as ChannelActivity
        return LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            action(R.string.channel_media) { activity.show(MediaFragment()) }
            action(R.string.channel_attachments) { startActivity(ChannelAttachmentsActivity.intent(activity, activity.channelId)) }
            action(R.string.channel_members) { activity.show(GroupDetailsFragment()) }
            action(R.string.channel_copy_link) {
                // Trailing slashes are trimmed first, so a server URL ending in "/" still gives a
                // single slash before channels.
                val link = get<SharedPrefsStorage>().serverUrl.trimEnd('/') + "/channels/" + activity.channelId
                // The clip has no label.
                activity.getSystemService(ClipboardManager::class.java).setPrimaryClip(ClipData.newPlainText(null, link))
                toast.value = getString(R.string.channel_link_copied)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        toast.observe(viewLifecycleOwner, ObserverDispatcher(this))
    }

    private fun LinearLayout.action(label: Int, onClick: () -> Unit) = addView(TextView(context).apply {
        setText(label)
        // These padding values are raw pixels.
        setPadding(48, 32, 48, 32)
        setOnClickListener { onClick() }
    })
}
