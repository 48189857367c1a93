/*
 * Fetches the view model's wiki articles, converts them, stores them through the article DAO, and
 * then posts that loading has finished.
 */
package app.wiki

import app.common.toWikiArticle

class FetchWikiArticlesJob(private val viewModel: WikiAppViewModel) {
    suspend fun run() {
        try {
            val articles = viewModel.wikiAppRepository.getArticles(viewModel.appId,
                viewModel.senderId, null) ?: emptyList()
            articles.map { it.toWikiArticle() }.also {
                viewModel.wikiAppRepository.articleDao.insertAll(it)
            }
        } catch (e: Exception) {
            viewModel.errorHandler.handle(e)
            // After a failure the early return skips posting false to isLoading.
            return
        }

        try {
            viewModel.isLoading.postValue(false)
        } catch (e: Exception) {
            viewModel.errorHandler.handle(e)
            return
        }
    }
}
