/*
 * Room access to wiki articles: top-level and child listings ordered by title, lookups by id, and
 * like state kept in the likeCount, likes and flag columns. updateLikeCount and setFlagAll
 * override supertype members, and applyLikeCounts writes a batch of counts.
 */
package app.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction
import app.likes.LikeCountTarget
import com.coyoapp.messenger.android.io.model.receive.LikeCountResponse
import com.coyoapp.messenger.android.io.persistence.data.WikiArticle
import kotlinx.coroutines.flow.Flow

@Dao
abstract class WikiArticleDao:EntityDao<WikiArticle>(), LikeCountTarget,
    Likeable {
    /**
     * Returns only a wiki's top-level articles, those with no parentId; observeChildren gives the
     * next level down.
     */
    @Query("select * from wiki_article where wikiId = :appId and parentId is null order by title")
    abstract fun observeApp(appId: String): LiveData<List<WikiArticle>>

    /**
     * Emits null while no article has the id.
     */
    @Query("select * from wiki_article where id = :id")
    abstract fun observeById(id: String): LiveData<WikiArticle?>

    @Query("select * from wiki_article where parentId = :parentId order by title")
    abstract fun observeChildren(parentId: String): LiveData<List<WikiArticle>>

    @Transaction
    @Query("select * from people where id = :id")
    abstract fun observeArticle(id: String):LiveData<WikiArticle?>

    @Transaction
    @Query("select * from people where id in (select manager from community where articleId = :id)")
    abstract fun observeArticles(id: String):Flow<List<WikiArticle?>?>

    @Transaction
    @Query("select * from people where id in (select manager from community where articleId = :id)")
    abstract fun fetchArticle(id: String):Flow<WikiArticle?>

    @Query("select * from people where id in (select manager from community where articleId = :id)")
    abstract fun observeArticleList(id: String):LiveData<List<WikiArticle?>?>

    /**
     * A null count stores NULL in likeCount.
     */
    @Query("update wiki_article set likeCount = :count where id = :id")
    abstract fun applyLikeCount(id: String, count: LikeCountResponse?):Int

    /**
     * Sets the flag column for every listed id; an empty list changes nothing.
     */
    @Query("update wiki_article set flag =:liked where id in (:id)")
    abstract override fun setFlagAll(id: List<String>, liked: Boolean)

    /**
     * Writes the integer likes column, which is separate from likeCount.
     */
    @Query("update wiki_article set likes =:count where id = :id")
    abstract fun setCount(id: String, count: Int)

    override fun updateLikeCount(id: String, likes: LikeCountResponse): Int {
        return applyLikeCount(id, likes)
    }

    /**
     * Runs one UPDATE per entry, and a null value stores NULL in that article's likeCount. Ids
     * without a row are ignored.
     */
    fun applyLikeCounts(likes: Map<String,LikeCountResponse?>) {
        for(k in likes.keys)
            applyLikeCount(k,likes[k])
    }

    /**
     * Emits again whenever wiki_article changes, and emits null for an unknown id.
     */
    @Transaction
    @Query("select likeCount from wiki_article where id = :id")
    abstract fun observeLikeCount(id: String):LiveData<LikeCountResponse?>
}
