/*
 * Room DAO for ChannelReadRequest that declares no queries itself.
 */
package app.dao

import androidx.room.Dao
import app.entity.ChannelReadRequest

@Dao
abstract class ReservedDao:EntityDao<ChannelReadRequest>() {
}
