package app.projection

import androidx.room.Entity
import com.coyoapp.messenger.android.io.model.receive.TargetTypeEnum

/** A like that [author] gave to [contextObject] of type [target] (table `likes`). */
@Entity(tableName = "likes", primaryKeys = ["target", "contextObject", "author"])
data class LikeEntry(val target: TargetTypeEnum, val contextObject: String, val author: String, val liked: Boolean = true)
