/*
 * Maps a wiki article response to the stored article, and shows long toasts from fragments.
 */
package app.common

import android.widget.Toast
import androidx.fragment.app.Fragment
import com.coyoapp.messenger.android.io.model.receive.WikiArticleResponse
import com.coyoapp.messenger.android.io.persistence.data.WikiArticle

/**
 * A missing like count gives flag false and zero likes.
 */
fun WikiArticleResponse.toWikiArticle() = WikiArticle(
    id, appId, id, senderId, parentId = parentId, title = title, wikiArticles = wikiArticles, author = author,
    modified = modified, permissions = permissions, likeCount = likeCountResponse, flag = likeCountResponse?.likedBySender == true,
    likes = likeCountResponse?.count ?: 0, commentCount = commentCount,
)

/**
 * Needs an attached fragment, because requireContext throws otherwise.
 */
fun Fragment.showText(text: String) = Toast.makeText(requireContext(), text, Toast.LENGTH_LONG).show()
