/*
 * Drives the wiki article detail screen from LiveData through one observer class whose constructor
 * case number decides how each emitted value is cast and applied to the fragment. Case 0 takes a
 * pair of app and article resources. It toggles loading visibility on every emission and runs the
 * full first render only once, guarded by the fragment's hasLoaded flag. That render covers dates,
 * the author header, social layout sizes, sub-articles and the comments fragment. Case 2 swaps in
 * a case 8 observer for the sender page, and the other cases update comment count, sub-article
 * pages, loading, likes and subscription state, while any unmatched case shows the value as text.
 */
package app.wiki

import android.view.View
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer

import com.coyoapp.messenger.android.feature.home.news.CommentsFragment
import com.coyoapp.messenger.android.io.model.receive.AppResponse
import com.coyoapp.messenger.android.io.model.receive.LikeCountResponse
import com.coyoapp.messenger.android.io.model.receive.TargetTypeEnum
import com.coyoapp.messenger.android.io.persistence.data.WikiArticle
import com.coyoapp.messenger.android.views.SocialComponents2
import com.coyoapp.wwinside.engage.android.R

import kotlinx.coroutines.launch

import app.common.showText
import app.data.PageResponse
import app.extensions.showIf
import app.observers.ObserverDispatcher
import app.observers.TextObserver
import app.pages.Resource
import app.util.dp
import app.util.formatDate

class WikiDetailObserver(private val fragment: WikiDetailsFragment,
                         private val case: Int) : Observer<Any?> {
    override fun onChanged(it: Any?) {
        when (case) {
            0 -> {
                // Both the app resource and the article resource in the pair may be null.
                val (appResource, detailsResource) = (it as Pair<Resource<AppResponse>?, Resource<WikiArticle?>?>)

                // The article counts as loading until its data is non-null, so a resource with
                // null data keeps the spinner shown and the content hidden.
                val isLoading = detailsResource?.data == null
                val hasAuthor = detailsResource?.data?.author != null
                // These visibilities are reapplied on every emission, even after the one-time
                // setup below has run.
                with(fragment.binding) {
                    loadingProgress.visibility = if (isLoading) View.VISIBLE else View.GONE
                    articleWebView.visibility = if (!isLoading) View.VISIBLE else View.GONE
                    authorContainer.visibility = if (!isLoading && hasAuthor) View.VISIBLE else View.GONE
                    socialComponentsContainer.visibility = if (!isLoading) View.VISIBLE else View.GONE
                    commentsFragment.visibility = if (!isLoading) View.VISIBLE else View.GONE
                }

                // appResponse is overwritten on each emission, including with null, before the
                // load guard reads it.
                fragment.appResponse = appResource?.data
                with(fragment) {
                    // Setup runs once, and later emissions only refresh visibility and
                    // appResponse. For example, a first emission with null article data leaves
                    // hasLoaded false, so the next emission that carries data runs the setup.
                    if (!hasLoaded && appResponse != null && detailsResource != null) {
                        detailsResource.data?.let { article ->
                            hasLoaded = true
                            selectedArticle = article
                            // Like counts load in a coroutine launched from the fragment, so the
                            // rest of this setup runs without waiting for them.
                            launch {
                                loadLikeCounts()
                            }
                            binding.apply {
                                selectedArticle?.let {
                                    detailsPublishingDate.text =
                                        it.modified?.let { date -> date.formatDate(resources) } ?: ""
                                    detailsTitle.text = it.title
                                }
                                when {
                                    selectedArticle?.author == null -> {
                                        authorContainer.visibility = View.GONE
                                    }
                                    // Workspace and page authors take their name and avatar from
                                    // the sender's page, which the details wait for.
                                    selectedArticle?.author?.typeName == "workspace" ||
                                            selectedArticle?.author?.typeName == "page" -> {
                                        // Only the sender page's current value is read here, so if
                                        // it is still null the name, avatar and subtitle are drawn
                                        // from null fields.
                                        senderPage = viewModel.senderPage.value
                                        authorName.text = senderPage?.displayName
                                        tracker.loadAvatar(
                                            senderPage?.imageUrls?.avatar,
                                            senderPage?.displayNameInitials,
                                            senderPage?.color,
                                            authorAvatar.appLogo,
                                            authorAvatar.avatarText
                                        )
                                        authorSubtitle.visibility =
                                            if (senderPage?.showSubtitle == true) View.VISIBLE else View.GONE
                                        // The subtitle observer is bound to the view lifecycle and
                                        // updates the subtitle text as authorSubtitleText changes.
                                        viewModel.authorSubtitleText.observe(
                                            viewLifecycleOwner,
                                            TextObserver(authorSubtitle)
                                        )
                                    }
                                    // A user author supplies its own name and avatar with no
                                    // subtitle. Author types other than workspace, page and user
                                    // match no branch and leave the name and avatar untouched.
                                    selectedArticle?.author?.typeName == "user" -> {
                                        selectedArticle?.author?.let { author ->
                                            tracker.loadAvatar(
                                                author.imageUrls.avatar,
                                                author.displayNameInitials,
                                                author.color,
                                                authorAvatar.appLogo,
                                                authorAvatar.avatarText
                                            )
                                            authorSubtitle.visibility = View.GONE
                                            authorName.text = author.displayName
                                        }
                                    }
                                }
                                // The author header is only clickable when there is an author
                                if (selectedArticle?.author != null) {
                                    // The listener receives the fragment and case 4.
                                    authorContainer.setOnClickListener(WikiDetailClickListener(this@with, 4))
                                }
                            }

                            // Missing permissions count as denied.
                            val commentAllowed = article.permissions?.comment ?: false
                            val likeAllowed = article.permissions?.like ?: false
                            val social2Hidden = !commentAllowed && !likeAllowed
                            binding.apply {
                                // The comments area is full height when commenting is allowed,
                                // zero when both comment and like are denied, and otherwise a 58
                                // dp strip. For example, like-only permissions give 58.dp.
                                commentsFragment.layoutParams.height =
                                    if (commentAllowed) ConstraintLayout.LayoutParams.MATCH_PARENT
                                    else if (social2Hidden) 0
                                    else 58.dp
                            }

                            binding.apply {
                                // Bottom padding leaves room for the 58 dp social bar unless both
                                // comment and like are denied.
                                contentContainer.setPadding(0,
                                    0,
                                    0,
                                    if (social2Hidden) 0
                                    else 58.dp
                                )
                            }
                            // The social container is set to 58 dp whatever the permissions are.
                            view?.findViewById<ConstraintLayout>(R.id.socialComponentsContainer)!!.layoutParams.height =
                                58.dp

                            // Existing sub-articles are cleared only when the web view's URL has
                            // at least one character before the article id. A null URL compares as
                            // not true, so nothing is cleared.
                            if (binding.articleWebView.url?.matches(".+${article.id}.*".toRegex()) == true) {
                                viewModel.subArticles.clear()
                            }

                            // A null article sender id is sent as an empty string.
                            viewModel.loadSubArticles(
                                senderId = article.senderId ?: "",
                                appId = article.appId,
                                parentId = article.id
                            )

                            // The cast is nullable, so without a comments fragment the article
                            // binding and subscribe-button setup are skipped.
                            with(childFragmentManager.findFragmentById(R.id.commentsFragment) as CommentsFragment?) {
                                this?.let {
                                    it.setArticle(article)
                                    // The subscribe button shows only when the comments view model
                                    // allows subscribing.
                                    it.view?.findViewById<ImageView>(R.id.subscribeButton)!!.visibility =
                                        if (it.viewModel.canSubscribe()) View.VISIBLE else View.GONE
                                }
                            }
                        }
                    }
                }
            }
            1 -> {
                // This branch expects an Int comment count, and the non-null cast requires the
                // comments fragment to be attached when it fires.
                with(fragment.childFragmentManager.findFragmentById(R.id.commentsFragment) as CommentsFragment) {
                    setCommentCount(it as Int)
                }
            }
            2 -> {
                with(fragment) {
                    (it as Resource<AppResponse?>?)?.data?.let {
                        appResponse = it
                        binding.toolbar.title = it.displayName
                        // Page data is handled by one case 8 observer tied to the view lifecycle.
                        viewModel.senderPage.removeObservers(fragment.viewLifecycleOwner)
                        viewModel.senderPage.observe(
                            fragment.viewLifecycleOwner,
                            WikiDetailObserver(this, 8)
                        )
                        binding.authorNames.text = appResponse?.senderName
                    }
                }
            }
            3 -> {
                // The whole page-item list replaces the adapter's pages, and every row is redrawn.
                with(it as MutableList<DetailsPageListItem>) {
                    fragment.adapter.value.apply {
                        pages = it
                        notifyDataSetChanged()
                    }
                    // The pages section is hidden when the list is empty.
                    fragment.binding.pagesContainer.visibility =
                        if (it.isEmpty()) View.GONE else View.VISIBLE
                }
            }
            // Only true hides the spinner; false or null leaves it as it is.
            4 -> if (it as Boolean? == true) fragment.binding.loadingProgress.visibility = View.GONE
            5 -> {
                // Only true starts the loads, and false does nothing.
                if (it as Boolean) {
                    fragment.selectedArticle?.let {
                        val articleId = it.id
                        // senderId holds the session's user id and userId holds the article's
                        // sender id, as they are passed to the calls below.
                        val senderId = fragment.session.userId
                        val userId = it.senderId
                        // The previous like-count job is cancelled before the new one replaces it
                        // in likeJob.
                        fragment.viewModel.likeJob?.cancel()
                        fragment.viewModel.likeJob =
                            fragment.viewModel.launch {
                                fragment.viewModel.loadLikeCount(TargetTypeEnum.WIKI_ARTICLE,
                                    senderId, articleId)
                            }

                        // A null article sender id is sent as an empty string.
                        fragment.viewModel.loadSubscription(
                            TargetTypeEnum.WIKI_ARTICLE,
                            articleId,
                            userId ?: ""
                        )
                    }
                }
            }
            6 -> {
                // A null response changes nothing.
                with(it as LikeCountResponse?) {
                    this?.let {
                        with(fragment.childFragmentManager.findFragmentById(R.id.commentsFragment) as CommentsFragment) {
                            // The count goes to the comments fragment, while the liked-by-sender
                            // flag goes to the social component view.
                            this.setLikeCount(it.count)
                        }
                        fragment.view?.findViewById<SocialComponents2>(R.id.socialComponents2)!!
                            .setLikeState(it.likedBySender)
                    }
                }
            }
            7 -> {
                // A null subscription state leaves the button state unchanged.
                with(it as Boolean?) {
                    this?.let { isSubscribed ->
                        fragment.view?.findViewById<SocialComponents2>(R.id.socialComponents2)!!
                            .setSubscribedState(isSubscribed)
                    }
                }
            }
            8 -> {
                with(it as PageResponse?) {
                    // Assigned even when null, so a null page clears the previous sender page; the
                    // avatar is only drawn for a non-null page.
                    fragment.senderPage = this
                    this?.let { page ->
                        fragment.tracker.loadAvatar(page.imageUrls.avatar,
                            page.displayNameInitials,
                            page.color,
                            fragment.binding.contentInclude.appLogo,
                            fragment.binding.contentInclude.avatarText)

                        // The community group shows only when the page id equals the app
                        // response's sender, so it depends on appResponse having been set earlier
                        // by case 0 or case 2.
                        fragment.binding.pageCommunityGroup.showIf(page.id == fragment.appResponse?.sender)
                    }
                }
            }
            else -> fragment.showText(it as String)
        }
    }
}
