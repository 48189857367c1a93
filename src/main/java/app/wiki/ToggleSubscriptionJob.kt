/*
 * Toggles the subscription of an article through the commentable repository, and does nothing
 * without an article.
 */
package app.wiki

import com.coyoapp.messenger.android.io.persistence.data.WikiArticle

class ToggleSubscriptionJob(
    private val article: WikiArticle?,
    private val viewModel: WikiArticleViewModel
) {
    suspend fun run() {
        if (article == null) return
        viewModel.commentableRepository.toggleSubscription(article)
    }
}
