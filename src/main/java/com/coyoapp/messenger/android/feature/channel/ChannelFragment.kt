/*
 * Shows one channel's messages and composer, wiring the view models, list, unread header, link
 * preview and draft together once the view exists. Everything is tied to the view lifecycle:
 * LiveData observers use viewLifecycleOwner, DraftManager registers its own lifecycle observer,
 * and onDestroyView drops the unread lookup. The binding is assigned first because the draft
 * trigger and messageComposer() reach the input through it. The channel id comes from the
 * arguments that newInstance puts, and it keys all three view models.
 */
package com.coyoapp.messenger.android.feature.channel

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import app.channel.handlers.ChannelObserver
import app.channel.handlers.ChannelViewModel
import app.channel.handlers.MessageInputViewModel
import app.databinding.FragmentChannelBinding
import app.observers.ObserverDispatcher
import app.ui.clicks.ClickDispatcher
import chat.LinkPreviewRemovedCallback
import com.coyoapp.messenger.android.io.model.LinkPreviewResponse
import handlers.LinkMessageClickedHandler
import io.reactivex.disposables.Disposable
import links.LinkOpener
import com.coyoapp.wwinside.engage.android.R
import org.koin.android.ext.android.get
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import overview.OverviewViewModel

/** The messages of one channel and the composer (with a removable preview of a typed link); open it with [newInstance]. */
class ChannelFragment : Fragment(R.layout.fragment_channel), LinkMessageClickedHandler, LinkPreviewRemovedCallback {
    private var removedLink: String? = null
    lateinit var binding: FragmentChannelBinding
    /**
     * Throws if the fragment was built without newInstance, since only that puts the id argument.
     */
    private val channelId get() = requireArguments().getString(ARG_CHANNEL_ID)!!
    private val viewModel: ChannelViewModel by viewModel { parametersOf(channelId) }
    private val input: MessageInputViewModel by viewModel { parametersOf(channelId) }
    private val overview: OverviewViewModel by viewModel { parametersOf(channelId) }

    /** This view's unread lookup ([ChannelObserver] type 1), made once the channel's refresh ended. */
    @JvmField var unreadLookup: Disposable? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding = FragmentChannelBinding.bind(view)
        viewModel.fragment = this
        overview.refresh()
        val adapter = MessageAdapter(viewLifecycleOwner, this)
        binding.messageList.layoutManager = LinearLayoutManager(context)
        binding.messageList.adapter = adapter
        // The current user's id is passed so that the header counts only messages sent by others.
        val unreadHeader = UnreadHeaderDecoration(binding.messageList, viewModel.userPrefsStorage.userId)
        binding.messageList.addItemDecoration(unreadHeader)
        viewModel.unreadCount.observe(viewLifecycleOwner, ObserverDispatcher(unreadHeader))
        binding.messageInput.doAfterTextChanged {
            // A dismissed link stays hidden while it is still the first link. For example, after
            // removing the preview of link A, typing more keeps it hidden, but a different first
            // link shows again.
            val link = firstLink(it)?.takeIf { link -> link != removedLink }
            binding.linkPreview.text = link
            binding.linkPreview.isVisible = link != null
            // With no link the listener is set to null, so a hidden preview keeps no old handler.
            binding.linkPreview.setOnClickListener(link?.let { ClickDispatcher(this as LinkPreviewRemovedCallback, LinkPreviewResponse(link)) })
        }
        // Not stored anywhere. It works through the observers it registers on the view lifecycle,
        // and its trigger reads binding, so it has to follow the bind above.
        DraftManager(this, channelId, get())
        // Show the list and follow it to the newest message; once the server's messages are stored, jump to the first unread one.
        viewModel.messages.observe(viewLifecycleOwner) { adapter.messages = it }
        viewModel.messages.observe(viewLifecycleOwner, ChannelObserver(viewModel, 0))
        // Starts a lookup only while none is held; onDestroyView clears the field so that a
        // rebuilt view can start another.
        overview.refreshed.observe(viewLifecycleOwner) { if (unreadLookup == null) ChannelObserver(viewModel, 1).onChanged(viewModel.messages.value) }
        binding.sendButton.setOnClickListener {
            input.send(binding.messageInput.text.toString())
            // Clearing the text also fires the text watchers, so the link preview hides again.
            binding.messageInput.text = null
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The lookup must not outlive the view it serves, and nulling it lets the check in
        // onViewCreated pass for the next view.
        unreadLookup?.dispose()
        unreadLookup = null
    }

    override fun onLinkClicked(url: String?) = LinkOpener(requireContext()).open(url)

    override fun onLinkPreviewRemoved(preview: LinkPreviewResponse) {
        removedLink = preview.url
        binding.linkPreview.isVisible = false
    }

    fun messageComposer() = MessageComposer(MessageInput(binding.messageInput))

    companion object {
        private const val ARG_CHANNEL_ID = "channelId"

        fun newInstance(channelId: String) = ChannelFragment().apply { arguments = bundleOf(ARG_CHANNEL_ID to channelId) }
    }
}
