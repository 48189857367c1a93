/*
 * Asks the wiki repository for the sub-articles under one parent, in the given sort order.
 */
package app.wiki

class SubArticlesLoader(
    private val viewModel: WikiArticleViewModel,
    private val wikiId: String,
    private val parentId: String,
    private val sortOrder: String
) {
    suspend fun run() {
        viewModel.wikiRepository.fetchSubArticles(wikiId, parentId, sortOrder)
    }
}
