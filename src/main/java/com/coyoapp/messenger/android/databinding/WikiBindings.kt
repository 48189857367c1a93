/*
 * Defines hand-written view binding classes for the wiki screens. Each class looks up its views by
 * id from an inflated layout or a given root view and exposes them as fields. The wiki list
 * binding also connects LiveData from WikiListViewModel to its views when a lifecycle owner is
 * set.
 */
package com.coyoapp.messenger.android.databinding

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.wiki.WikiListViewModel
import com.google.android.material.appbar.MaterialToolbar
import com.coyoapp.wwinside.engage.android.R

/**
 * Binding for the wiki list. Its `lifecycleOwner` setter starts the observers, so the view model
 * must be assigned first.
 */
class FragmentWikiAppBinding(val swipeRefreshLayout: SwipeRefreshLayout, val recycler: RecyclerView, val articleNotAvailable: TextView, val goBack: TextView) {
    var viewModel: WikiListViewModel? = null
    /** As the layout's bindings: an empty list shows its text and a go-back control that leaves the screen. */
    var lifecycleOwner: LifecycleOwner? = null
        set(owner) {
            field = owner
            // Throws if viewModel has not been set before the owner, and owner!! below throws if
            // the owner is null.
            val vm = viewModel!!
            vm.articleNotAvailableText.observe(owner!!, articleNotAvailable::setText)
            vm.goBackText.observe(owner, goBack::setText)
            // An empty list shows both the "not available" text and the go-back control; any
            // article hides both.
            vm.articles.observe(owner) { articleNotAvailable.isVisible = it.isEmpty(); goBack.isVisible = it.isEmpty() }
            // The view's context must be an Activity for this cast to hold.
            goBack.setOnClickListener { (it.context as Activity).onBackPressed() }
        }

    companion object {
        /**
         * The root view itself must be a SwipeRefreshLayout.
         */
        fun bind(view: View) = FragmentWikiAppBinding(view as SwipeRefreshLayout, view.findViewById(R.id.recycler), view.findViewById(R.id.articleNotAvailable), view.findViewById(R.id.goBack))
    }
}

class ItemWikiBinding(val root: TextView, val title: TextView) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            (inflater.inflate(R.layout.item_wiki, parent, attach) as TextView).let { ItemWikiBinding(it, it) }
    }
}

class ItemWikiArticleBinding(val root: LinearLayout, val title: TextView, val subTitle: TextView, val commentCount: TextView) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            (inflater.inflate(R.layout.item_wiki_article, parent, attach) as LinearLayout)
                .let { ItemWikiArticleBinding(it, it.findViewById(R.id.title), it.findViewById(R.id.subTitle), TextView(it.context).also(it::addView)) }
    }
}

class ItemAvatarBinding(val appLogo: ImageView, val avatarText: TextView) {
    companion object {
        fun bind(view: View) = ItemAvatarBinding(view.findViewById(R.id.appLogo), view.findViewById(R.id.avatarText))
    }
}

class FragmentWikiDetailsBinding(
    val toolbar: MaterialToolbar,
    val loadingProgress: ProgressBar,
    val contentContainer: LinearLayout,
    val authorContainer: LinearLayout,
    val authorAvatar: ItemAvatarBinding,
    val authorName: TextView,
    val authorSubtitle: TextView,
    val authorNames: TextView,
    val detailsTitle: TextView,
    val detailsPublishingDate: TextView,
    val articleWebView: WebView,
    val pageCommunityGroup: LinearLayout,
    val contentInclude: ItemAvatarBinding,
    val pagesContainer: RecyclerView,
    val subArticlesList: RecyclerView,
    val bottomSheet: FrameLayout,
    val socialComponentsContainer: ConstraintLayout,
    val commentsFragment: View,
) {
    companion object {
        /**
         * Both avatar fields are built from included layouts that each contain appLogo and
         * avatarText.
         */
        fun bind(view: View) = with(view) {
            FragmentWikiDetailsBinding(
                findViewById(R.id.toolbar), findViewById(R.id.loadingProgress),
                findViewById(R.id.contentContainer), findViewById(R.id.authorContainer),
                ItemAvatarBinding.bind(findViewById(R.id.authorAvatar)), findViewById(R.id.authorName),
                findViewById(R.id.authorSubtitle), findViewById(R.id.authorNames), findViewById(R.id.detailsTitle),
                findViewById(R.id.detailsPublishingDate), findViewById(R.id.articleWebView), findViewById(R.id.pageCommunityGroup),
                ItemAvatarBinding.bind(findViewById(R.id.contentInclude)), findViewById(R.id.pagesContainer),
                findViewById(R.id.subArticlesList), findViewById(R.id.bottomSheet), findViewById(R.id.socialComponentsContainer),
                findViewById(R.id.commentsFragment),
            )
        }
    }
}
