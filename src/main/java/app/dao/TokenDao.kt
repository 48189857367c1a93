/*
 * Blocking lookup of a token by key, returning null when absent, and a delete that empties the
 * token table.
 */
package app.dao

import androidx.room.Dao
import androidx.room.Query
import app.entity.Token

@Dao
abstract class TokenDao:EntityDao<Token>() {
    @Query("select * from token where `key` = :key")
    abstract fun findByOwner(key: String): Token?

    @Query("delete from token")
    abstract fun clearTokens()
}
