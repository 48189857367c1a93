/*
 * Lists one channel's file messages, paged, under the channel's name as the current user sees it.
 * Both streams come from MessageDao and are observed with this activity as owner. The name goes to
 * the binding, and the paged list goes to an ObserverDispatcher of this activity, which exposes
 * the adapter through attachmentsAdapter().
 */
package com.coyoapp.messenger.android.feature.channel.media

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.map
import androidx.paging.LivePagedListBuilder
import app.dao.MessageDao
import app.databinding.ChannelAttachmentsBinding
import app.media.MediaAdapter
import app.observers.ObserverDispatcher
import app.prefs.SharedPrefsStorage
import org.koin.android.ext.android.get

class ChannelAttachmentsActivity : AppCompatActivity() {
    private val adapter = MediaAdapter()

    fun attachmentsAdapter() = adapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ChannelAttachmentsBinding.inflate(layoutInflater)
        setContentView(binding.getRoot())
        binding.recyclerView.adapter = adapter
        // Launch the activity through intent(), which puts this extra; without it this line
        // throws.
        val channelId = intent.getStringExtra(EXTRA_CHANNEL_ID)!!
        val dao: MessageDao = get()
        val me = get<SharedPrefsStorage>().currentUserId()
        // name(me) runs only on a channel that exists; a missing one maps to a null title.
        dao.observeWithMembers(channelId).map { it?.name(me) }.observe(this, ObserverDispatcher(binding))
        // 20 is the page size, and only messages of type "file" are paged.
        LivePagedListBuilder(dao.pagedByType(channelId, "file"), 20).build().observe(this, ObserverDispatcher(this))
    }

    companion object {
        const val EXTRA_CHANNEL_ID = "channelId"

        fun intent(context: Context, channelId: String) =
            Intent(context, ChannelAttachmentsActivity::class.java).putExtra(EXTRA_CHANNEL_ID, channelId)
    }
}
