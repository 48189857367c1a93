package tracking

import android.graphics.BitmapFactory
import android.graphics.Color
import android.widget.ImageView
import android.widget.TextView
import com.coyoapp.messenger.android.io.model.send.AnalyticsEventType
import java.net.URL
import timber.log.Timber

/** Records analytics events, and draws avatars: the picture at a web address, else initials on a color. */
class Tracker {
    fun track(id: String, type: AnalyticsEventType) = Timber.i("analytics %s %s", type, id)

    fun loadAvatar(avatarUrl: String?, initials: String?, color: String?, image: ImageView, initialsText: TextView) {
        initialsText.text = initials
        color?.let { runCatching { initialsText.setBackgroundColor(Color.parseColor(it)) } }
        image.setImageDrawable(null)
        avatarUrl ?: return
        Thread {
            runCatching { URL(avatarUrl).openStream().use { BitmapFactory.decodeStream(it) } }.getOrNull()
                ?.let { image.post { image.setImageBitmap(it) } }
        }.start()
    }
}
