/*
 * Records a wiki article analytics event under the view model's tracking id.
 */
package app.wiki

import com.coyoapp.messenger.android.io.model.send.AnalyticsEventType

class TrackReachedJob(private val viewModel: WikiArticleViewModel) {
    fun run() {
        viewModel.analytics.track(viewModel.trackingId, AnalyticsEventType.WIKI_ARTICLE)
    }
}
