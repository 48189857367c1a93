/*
 * Suspend lookups of wiki_article_widget rows: one by wikiId, or all whose wikiId belongs to an
 * article matched by articleId in wiki_article.
 */
package app.dao

import androidx.room.Dao
import androidx.room.Query
import com.coyoapp.messenger.android.io.persistence.data.WikiArticleWidget

@Dao
abstract class WikiWidgetDao:EntityDao<WikiArticleWidget>(){
    /**
     * Returns an empty list when no article has that articleId.
     */
    @Query("select * from wiki_article_widget where wikiId in (select wikiId from wiki_article where articleId = :id)")
    abstract suspend fun findWidgets(id: String):List<WikiArticleWidget?>?

    @Query("select * from wiki_article_widget where wikiId = :id")
    abstract suspend fun findWidget(id: String):WikiArticleWidget?
}
