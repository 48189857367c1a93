/*
 * Click wiring for timeline rows: each delegate's bind sets on the view a ClickDispatcher built
 * from the delegate and the row or image list. Post delegates carry a details listener. The
 * images, gallery and article delegates carry a Navigator through NavigatingDelegate, and the
 * article one also carries a LinkOpener.
 */
package timeline

import android.view.View
import app.base.Navigator
import app.entity.TimelineItem
import app.ui.clicks.ClickDispatcher
import com.coyoapp.messenger.android.io.model.receive.ImageUrls
import links.LinkOpener

sealed class TimelineRow {
    /**
     * The only kind of row, wrapping one item's details.
     */
    data class Item(val entry: TimelineItem.Details) : TimelineRow()
}

fun interface DetailsClickListener { fun onDetailsClicked(item: TimelineItem) }

class PostDelegate(val onClickDetailsTimelineItem: DetailsClickListener) {
    fun bind(view: View, row: TimelineRow.Item) = view.setOnClickListener(ClickDispatcher(this, row))
}

class SharedPostDelegate(val onClickDetailsTimelineItem: DetailsClickListener) {
    fun bind(view: View, row: TimelineRow.Item) = view.setOnClickListener(ClickDispatcher(this, row))
}

abstract class NavigatingDelegate(private val navigator: Navigator) {
    /**
     * Exposes the private navigator to code that holds a delegate.
     */
    fun navigator() = navigator
}

class ImagesDelegate(navigator: Navigator) : NavigatingDelegate(navigator) {
    fun bind(view: View, images: List<ImageUrls>) = view.setOnClickListener(ClickDispatcher(this, images))
}

class GalleryDelegate(navigator: Navigator) : NavigatingDelegate(navigator) {
    fun bind(view: View, images: List<ImageUrls>) = view.setOnClickListener(ClickDispatcher(this, images))
}

class ArticleDelegate(navigator: Navigator, private val linkOpener: LinkOpener) : NavigatingDelegate(navigator) {
    fun linkOpener() = linkOpener

    fun bind(view: View, row: TimelineRow.Item) = view.setOnClickListener(ClickDispatcher(this, row))
}
