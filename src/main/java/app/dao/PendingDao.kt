/*
 * Room DAO for Pending that declares no queries itself.
 */
package app.dao

import androidx.room.Dao
import app.entity.Pending

@Dao
abstract class PendingDao:EntityDao<Pending>(){}
