/*
 * Shows the channel's members as avatars and wires up the leave button. Member data and action
 * results come from a ChannelMembersHandler view model created for the host activity's channel id.
 */
package app.groupdetails

import android.app.ProgressDialog
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.avatar.AvatarAdapter
import app.channel.handlers.ChannelMembersHandler
import app.observers.ObserverDispatcher
import com.coyoapp.messenger.android.feature.channel.ChannelActivity
import com.coyoapp.wwinside.engage.android.R
import org.koin.android.ext.android.get
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

/** The other members of the [ChannelActivity]'s channel, and leaving it, which closes the channel. */
class GroupDetailsFragment : Fragment(R.layout.fragment_group_details) {
    /**
     * Koin creates it on first use with the channel id. The host must be a ChannelActivity, or the
     * cast throws.
     */
    private val handler: ChannelMembersHandler by viewModel { parametersOf((requireActivity() as ChannelActivity).channelId) }
    /**
     * ProgressDialog is deprecated in the Android SDK; this annotation silences the warning.
     */
    @Suppress("DEPRECATION")
    private val progress by lazy { ProgressDialog(requireContext()).apply { setCancelable(false) } }

    /**
     * The dialog is built on the first call and is not cancelable, so it stays open until code
     * dismisses it.
     */
    fun progressDialog() = progress

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val adapter = AvatarAdapter(viewLifecycleOwner, get())
        view.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // Each emission replaces the adapter's whole user list.
        handler.members.observe(viewLifecycleOwner) { adapter.users = it }
        // Action state changes are passed to an ObserverDispatcher for this fragment.
        handler.actionState.observe(viewLifecycleOwner, ObserverDispatcher(this))
        view.findViewById<View>(R.id.leaveButton).setOnClickListener { handler.leave() }
    }
}
