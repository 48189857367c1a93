/*
 * Shares the link to a wiki article when its share option is tapped, using the fragment's
 * navigator for the domain and the fragment's context to send the text.
 */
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
    // Only a ShareOptionItem is expected; any other item type throws ClassCastException here.
    with(moreOptionItem as ShareOptionItem) {
      val navigator = fragment.navigator
      val id = article.id
      val url = response.articleUrl(navigator.meRepository.domain(), id)
      logDebug("Wiki article URL: $url")
      fragment.requireContext().shareText(url)
    }
  }
}

/** The web address of article [id] of this wiki app, which the share sends and the WebView loads. */
fun AppResponse.articleUrl(domain: String, id: String) = "https://$domain/${senderType}s/$senderSlug/apps/wiki/$slug/list/view/$id"
