package com.coyoapp.messenger.android.feature.home.news

import android.widget.TextView
import androidx.fragment.app.Fragment
import com.coyoapp.messenger.android.io.persistence.data.WikiArticle
import com.coyoapp.wwinside.engage.android.R

/** The comments sheet of an article: its comment and like counts and the subscribe button. */
class CommentsFragment : Fragment(R.layout.fragment_comments) {
    val viewModel = CommentsViewModel()

    fun setArticle(article: WikiArticle) {
        viewModel.article = article
    }

    fun setCommentCount(count: Int) = text(R.id.commentsCount, getString(R.string.wiki_comments, count))

    fun setLikeCount(count: Int) = text(R.id.commentsLikes, getString(R.string.wiki_likes, count))

    private fun text(id: Int, text: String) {
        view?.findViewById<TextView>(id)?.text = text
    }
}

class CommentsViewModel {
    var article: WikiArticle? = null

    /** Only a loaded article can be subscribed to. */
    fun canSubscribe() = article != null
}
