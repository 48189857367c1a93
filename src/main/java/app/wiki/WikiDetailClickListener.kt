/*
 * One click handler for the wiki details screen, where the action code picks the behaviour. 0
 * toggles the like, 1 toggles the subscription, 2 goes back, 3 expands the comment sheet or
 * scrolls to the input, and any other value opens the article author's profile. Like and
 * subscription changes run as job objects launched on the view model.
 */
package app.wiki

import android.view.View
import android.widget.TextView
import app.util.KeyboardUtils
import app.util.hideKeyboard
import com.coyoapp.messenger.android.io.model.receive.TargetTypeEnum
import com.coyoapp.messenger.android.views.InputBox
import com.coyoapp.wwinside.engage.android.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import kotlinx.coroutines.launch

class WikiDetailClickListener(
    private val host: WikiDetailsFragment,
    private val action: Int,
) : View.OnClickListener {

    override fun onClick(clickedView: View?) {
        when (action) {
            0 -> {
                with(host) {
                    // A like is only toggled once the fragment's view exists with its like
                    // counter, and a click with no selected article does nothing.
                    if (view?.findViewById<TextView>(R.id.likeCount) != null) {
                        val model = viewModel
                        val targetType = TargetTypeEnum.WIKI_ARTICLE
                        val targetId = selectedArticle?.id ?: return
                        val senderId = session.currentUserId()
                        // The new state inverts the current one. If the sender has liked it, this
                        // unlikes; if the count is still null, it is treated as not liked, so this
                        // likes.
                        val like = viewModel.likeCount.value?.likedBySender != true
                        model.launch {
                            LikeDislikeJob(
                                like,
                                model,
                                targetType,
                                targetId,
                                senderId
                            ).run()
                        }
                    }
                }
            }
            1 -> {
                with(host) {
                    val model = viewModel
                    val current = selectedArticle
                    model.launch {
                        ToggleSubscriptionJob(
                            current,
                            model
                        ).run()
                    }
                }
            }
            2 -> with(host) { activity?.onBackPressed() }
            3 -> with(host) {
                (BottomSheetBehavior.from(view?.findViewById<View>(R.id.fragmentContainer)!!)).also {
                    // When the sheet is expanded, a visible keyboard is hidden first and the
                    // scroll to the input box is posted 200 ms later. When it is collapsed, it is
                    // simply expanded. Other states, such as dragging, are ignored.
                    if (it.state == BottomSheetBehavior.STATE_EXPANDED) {
                        if (KeyboardUtils.isKeyboardVisible(activity)) {
                            view?.findViewById<View>(R.id.inputBox)!!.hideKeyboard()
                        }
                        view?.findViewById<InputBox>(R.id.inputBox)!!
                            .postDelayed(ScrollToInputRunnable(this, 0), 200)
                    } else if (it.state == BottomSheetBehavior.STATE_COLLAPSED) {
                        it.state = BottomSheetBehavior.STATE_EXPANDED
                    }
                }
            }
            else -> with(host) {
                selectedArticle?.author?.let {
                    navigator.openProfile(it)
                }
            }
        }
    }
}
