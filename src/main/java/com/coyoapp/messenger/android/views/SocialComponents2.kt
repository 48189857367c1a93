/*
 * A row of four text items built in code, placed in declaration order: like, like count, comment
 * count and subscribe. The setters fill their text from string resources, and three of the items
 * take click callbacks. The subscribe state lives in subscribed, so its label can be redrawn
 * without passing the state again.
 */
package com.coyoapp.messenger.android.views

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import com.coyoapp.messenger.android.io.model.receive.LikeCountResponse
import com.coyoapp.wwinside.engage.android.R

class SocialComponents2(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private val like = item(R.id.likeButton)
    private val likeCount = item(R.id.likeCount)
    private val comments = item(R.id.commentCount)
    private val subscribe = item(R.id.subscribeToggle)
    private var subscribed = false

    /**
     * Each item gets the given view id and 24 px of padding on each side, and is added at once, so
     * property order is screen order.
     */
    private fun item(id: Int) = TextView(context).also {
        it.id = id
        it.setPadding(24, 24, 24, 24)
        addView(it)
    }

    fun setCommentState(count: Int?) {
        // A null count shows as 0.
        comments.text = context.getString(R.string.wiki_comments, count ?: 0)
    }

    /**
     * Only true gives the liked label; null and false both give the like label.
     */
    fun setLikeState(isLiked: Boolean?) = like.setText(if (isLiked == true) R.string.wiki_liked else R.string.wiki_like)

    fun setLikeState(isLiked: Boolean?, likeCount: LikeCountResponse?) {
        setLikeState(isLiked)
        this.likeCount.text = context.getString(R.string.wiki_likes, likeCount?.count ?: 0)
    }

    /** With [countOnly] the shown state stays; else [isSubscribed] becomes it. */
    fun setSubscribeUnSubscribe(isSubscribed: Boolean? = null, color: Int, countOnly: Boolean = false) {
        // A null isSubscribed also keeps the stored state.
        if (!countOnly && isSubscribed != null) subscribed = isSubscribed
        subscribe.setTextColor(color)
        subscribe.setText(if (subscribed) R.string.wiki_unsubscribe else R.string.wiki_subscribe)
    }

    /**
     * Passes the current text color back in, so only the stored state and the label change.
     */
    fun setSubscribedState(isSubscribed: Boolean) = setSubscribeUnSubscribe(isSubscribed, subscribe.currentTextColor)

    fun setOnLikeClickListener(l: () -> Unit) = like.setOnClickListener { l() }

    fun setOnLikeCountListener(l: () -> Unit) = likeCount.setOnClickListener { l() }

    fun setOnToggleSubscriptionClickListener(l: () -> Unit) = subscribe.setOnClickListener { l() }
}

class InputBox(context: Context, attrs: AttributeSet? = null) : AppCompatEditText(context, attrs)
