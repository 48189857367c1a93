package app.wrappers

import app.data.PageResponse
import com.coyoapp.messenger.android.io.persistence.data.Page

/** A page of the feed with the user's subscription; an automatic subscription cannot be undone. */
class PageItemWrapper(val item: PageResponse, val isSubscribed: Boolean, val autoSubscribe: Boolean) {
    fun toPage() = Page(id = item.id, name = item.displayName, isSubscribed = isSubscribed, isSubscriptionLocked = autoSubscribe,
        description = item.description, categories = item.categories)
}
