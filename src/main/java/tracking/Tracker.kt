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
        image.load(avatarUrl)
    }
}

/** Shows the picture at web address [url] once it is loaded off the main thread; null: none. */
fun ImageView.load(url: String?) {
    setImageDrawable(null)
    url ?: return
    Thread { runCatching { URL(url).openStream().use(BitmapFactory::decodeStream) }.getOrNull()?.let { post { setImageBitmap(it) } } }.start()
}
