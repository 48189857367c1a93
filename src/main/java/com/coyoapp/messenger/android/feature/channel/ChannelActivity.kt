/*
 * Hosts one channel's messages full-screen and offers the channel info screen from the options
 * menu. The channel id travels as an intent extra that intent() puts and channelId reads. Screens
 * replace the content view, and only those opened through show() go on the back stack, so Back
 * returns to the channel.
 */
package com.coyoapp.messenger.android.feature.channel

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.channelinfo.ChannelInfoFragment
import com.coyoapp.wwinside.engage.android.R

class ChannelActivity : AppCompatActivity() {
    val channelId get() = intent.getStringExtra(EXTRA_CHANNEL_ID)!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After recreation the fragment manager restores the fragment itself; replacing it again
        // would put a second, fresh fragment in its place.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(android.R.id.content, ChannelFragment.newInstance(channelId)).commit()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menu.add(R.string.channel_info).setOnMenuItemClickListener { show(ChannelInfoFragment()); true }
        return true
    }

    fun show(fragment: Fragment) {
        supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment).addToBackStack(null).commit()
    }

    companion object {
        const val EXTRA_CHANNEL_ID = "channelId"

        fun intent(context: Context, channelId: String) = Intent(context, ChannelActivity::class.java).putExtra(EXTRA_CHANNEL_ID, channelId)
    }
}
