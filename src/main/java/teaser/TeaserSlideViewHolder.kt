/*
 * Shows a teaser slide's headline. A tap goes to a ClickDispatcher built from the slide and this
 * holder, which carries a LinkOpener and the settings storage.
 */
package teaser

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.prefs.SharedPrefsStorage
import app.ui.clicks.ClickDispatcher
import com.coyoapp.messenger.android.io.persistence.data.TeaserSlide
import links.LinkOpener

class TeaserSlideViewHolder(view: TextView, val environment: SharedPrefsStorage) : RecyclerView.ViewHolder(view) {
    val linkOpener = LinkOpener(view.context)

    fun bind(slide: TeaserSlide) {
        (itemView as TextView).text = slide.headline
        itemView.setOnClickListener(ClickDispatcher(slide, this))
    }
}
