/*
 * Hosts the wiki app screens. The article list fills the content area, and each opened article is
 * pushed on top of it with a back-stack entry. The activity passes app, sender and article ids
 * from its intent to the detail fragment as arguments. Back is first offered to a web-view
 * fragment on top, and the activity handles it only when that fragment declines.
 */
package com.coyoapp.messenger.android.feature.apps.wikis

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.os.bundleOf
import app.wiki.OnWikiClickListener
import app.wiki.WikiAppFragment
import app.wiki.WikiDetailsFragment
import com.coyoapp.messenger.android.io.persistence.data.WikiArticle
import org.koin.androidx.scope.ScopeActivity
import web.BaseWebViewFragment

class WikiAppActivity : ScopeActivity(), OnWikiClickListener {
    /**
     * Throws if the intent has no sender id, so the intent factory below must always be used.
     */
    private val senderId get() = intent.getStringExtra(EXTRA_SENDER_ID)!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After recreation, the fragment manager restores the stack, so nothing is added again.
        if (savedInstanceState != null) return
        supportFragmentManager.beginTransaction().replace(android.R.id.content, WikiAppFragment()).commit()
        // A given article id pushes its details above the list, so Back returns to the list. In
        // that case the app id extra must be present.
        intent.getStringExtra(EXTRA_ARTICLE_ID)?.let { openArticle(it, intent.getStringExtra(EXTRA_APP_ID)!!, senderId) }
    }

    fun openArticle(wikiId: String, appId: String, senderId: String) {
        val fragment = WikiDetailsFragment().apply {
            arguments = bundleOf("wikiAppClickedWikiId" to wikiId, "wikiAppId" to appId, "senderId" to senderId)
        }
        supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment).addToBackStack(null).commit()
    }

    /**
     * Uses the article's own app and sender ids when set, and the intent's ids otherwise.
     */
    override fun onArticleSelected(wikiArticle: WikiArticle) = openArticle(wikiArticle.id, wikiArticle.appId ?: intent.getStringExtra(EXTRA_APP_ID)!!, wikiArticle.senderId ?: senderId)

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // A null result, when the top fragment is not a web view, or false means it did not
        // consume the press, so the default handling runs.
        if ((supportFragmentManager.findFragmentById(android.R.id.content) as? BaseWebViewFragment)?.onBackPressed() != true) super.onBackPressed()
    }

    companion object {
        const val EXTRA_APP_ID = "appId"
        const val EXTRA_SENDER_ID = "senderId"
        const val EXTRA_ARTICLE_ID = "articleId"

        fun intent(context: Context, appId: String, senderId: String, articleId: String? = null): Intent =
            Intent(context, WikiAppActivity::class.java).putExtra(EXTRA_APP_ID, appId).putExtra(EXTRA_SENDER_ID, senderId)
                .putExtra(EXTRA_ARTICLE_ID, articleId)
    }
}
