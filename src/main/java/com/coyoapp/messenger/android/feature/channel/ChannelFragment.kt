package com.coyoapp.messenger.android.feature.channel

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import app.channel.handlers.ChannelObserver
import app.channel.handlers.ChannelViewModel
import app.channel.handlers.MessageInputViewModel
import app.databinding.FragmentChannelBinding
import app.observers.ObserverDispatcher
import com.coyoapp.wwinside.engage.android.R
import org.koin.android.ext.android.get
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

/** The messages of one channel and the composer; open it with [newInstance]. */
class ChannelFragment : Fragment(R.layout.fragment_channel) {
    lateinit var binding: FragmentChannelBinding
    private val channelId get() = requireArguments().getString(ARG_CHANNEL_ID)!!
    private val viewModel: ChannelViewModel by viewModel { parametersOf(channelId) }
    private val input: MessageInputViewModel by viewModel { parametersOf(channelId) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding = FragmentChannelBinding.bind(view)
        viewModel.fragment = this
        val adapter = MessageAdapter(viewLifecycleOwner)
        binding.messageList.layoutManager = LinearLayoutManager(context)
        binding.messageList.adapter = adapter
        val unreadHeader = UnreadHeaderDecoration(binding.messageList)
        binding.messageList.addItemDecoration(unreadHeader)
        viewModel.unreadCount.observe(viewLifecycleOwner, ObserverDispatcher(unreadHeader))
        DraftManager(this, channelId, get())
        // In this order: show the list, follow it to the newest message, then jump to the first unread one.
        viewModel.messages.observe(viewLifecycleOwner) { adapter.messages = it }
        viewModel.messages.observe(viewLifecycleOwner, ChannelObserver(viewModel, 0))
        viewModel.messages.observe(viewLifecycleOwner, ChannelObserver(viewModel, 1))
        binding.sendButton.setOnClickListener {
            input.send(binding.messageInput.text.toString())
            binding.messageInput.text = null
        }
    }

    fun messageComposer() = MessageComposer(MessageInput(binding.messageInput))

    companion object {
        private const val ARG_CHANNEL_ID = "channelId"

        fun newInstance(channelId: String) = ChannelFragment().apply { arguments = bundleOf(ARG_CHANNEL_ID to channelId) }
    }
}
