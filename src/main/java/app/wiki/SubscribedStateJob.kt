/*
 * Asks the commentable repository for the subscribed state of a single article.
 */
package app.wiki

import com.coyoapp.messenger.android.io.persistence.data.WikiArticle

class SubscribedStateJob(
    private val viewModel: WikiArticleViewModel,
    private val article: WikiArticle
) {
    suspend fun run() {
        viewModel.commentableRepository.fetchSubscribedState(article)
    }
}
