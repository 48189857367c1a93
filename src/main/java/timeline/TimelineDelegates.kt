package timeline

import android.view.View
import app.base.Navigator
import app.entity.TimelineItem
import app.ui.clicks.ClickDispatcher
import com.coyoapp.messenger.android.io.model.receive.ImageUrls
import links.LinkOpener

/** A row of the timeline list. */
sealed class TimelineRow {
    data class Item(val entry: TimelineItem.Details) : TimelineRow()
}

fun interface DetailsClickListener { fun onDetailsClicked(item: TimelineItem) }

/** Binds a plain post; a tap opens its details. */
class PostDelegate(val onClickDetailsTimelineItem: DetailsClickListener) {
    fun bind(view: View, row: TimelineRow.Item) = view.setOnClickListener(ClickDispatcher(this, row))
}

/** Binds a shared post; a tap opens its details. */
class SharedPostDelegate(val onClickDetailsTimelineItem: DetailsClickListener) {
    fun bind(view: View, row: TimelineRow.Item) = view.setOnClickListener(ClickDispatcher(this, row))
}

abstract class NavigatingDelegate(private val navigator: Navigator) {
    fun navigator() = navigator
}

/** Binds the images of a post; a tap opens them. */
class ImagesDelegate(navigator: Navigator) : NavigatingDelegate(navigator) {
    fun bind(view: View, images: List<ImageUrls>) = view.setOnClickListener(ClickDispatcher(this, images))
}

/** Binds a gallery post; a tap opens its images. */
class GalleryDelegate(navigator: Navigator) : NavigatingDelegate(navigator) {
    fun bind(view: View, images: List<ImageUrls>) = view.setOnClickListener(ClickDispatcher(this, images))
}

/** Binds a blog or wiki article teaser; a tap opens the article. */
class ArticleDelegate(navigator: Navigator, private val linkOpener: LinkOpener) : NavigatingDelegate(navigator) {
    fun linkOpener() = linkOpener

    fun bind(view: View, row: TimelineRow.Item) = view.setOnClickListener(ClickDispatcher(this, row))
}
