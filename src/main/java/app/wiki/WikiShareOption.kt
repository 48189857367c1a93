package app.wiki

import com.coyoapp.messenger.android.io.model.receive.AppResponse
import com.coyoapp.messenger.android.io.persistence.data.WikiArticle
import extensions.shareText
import logging.logDebug
import moreoptions.MoreOptionItem
import moreoptions.ShareOptionItem
import optionsheet.MoreOptionClickListener

class WikiShareOption(
  private val fragment: WikiDetailsFragment,
  private val response: AppResponse,
  private val article: WikiArticle,
) : MoreOptionClickListener {

  override fun <T : MoreOptionItem> onMoreOptionClicked(moreOptionItem: T) {
    // The cast throws if the item is not a ShareOptionItem.
    with(moreOptionItem as ShareOptionItem) {
      val navigator = fragment.navigator
      val senderType = response.senderType
      val senderSlug = response.senderSlug
      val slug = response.slug
      val id = article.id
      val url = "https://${navigator.meRepository.domain()}/${senderType}s/$senderSlug/apps/wiki/$slug/list/view/$id"
      logDebug("Wiki article URL: $url")
      fragment.requireContext().shareText(url)
    }
  }
}
