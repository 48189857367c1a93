/*
 * Three widget views that show widget settings and react to taps. The button shows its text, the
 * image loads the picture at the settings' link off the main thread, and the text view shows a
 * video url. Each bind creates a LinkOpener from the view's context and sets a ClickDispatcher
 * built from the settings and the view.
 */
package widgets

import android.content.Context
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import app.ui.clicks.ClickDispatcher
import com.coyoapp.messenger.android.io.persistence.data.WidgetSettings
import com.google.android.material.button.MaterialButton
import links.LinkOpener
import tracking.load

class ButtonWidgetView(context: Context) : MaterialButton(context) {
    /**
     * Set only by bind, so reading it before the first bind throws.
     */
    lateinit var linkOpener: LinkOpener
    var baseUrl: String? = null

    fun bind(settings: WidgetSettings.ButtonWidgetSettings, baseUrl: String?) {
        linkOpener = LinkOpener(context)
        this.baseUrl = baseUrl
        text = settings.text
        setOnClickListener(ClickDispatcher(settings, this))
    }
}

class ImageWidgetView(context: Context) : AppCompatImageView(context) {
    lateinit var linkOpener: LinkOpener

    fun bind(settings: WidgetSettings.ImageWidgetSettings) {
        linkOpener = LinkOpener(context)
        setOnClickListener(ClickDispatcher(this, settings))
        load(settings.link)
    }
}

class VideoWidgetView(context: Context) : AppCompatTextView(context) {
    lateinit var navigator: LinkOpener

    fun bind(settings: WidgetSettings.VideoWidgetSettings) {
        navigator = LinkOpener(context)
        text = settings.url
        setOnClickListener(ClickDispatcher(settings, this))
    }
}
