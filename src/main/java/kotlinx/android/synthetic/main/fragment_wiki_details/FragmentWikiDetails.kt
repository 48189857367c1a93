/*
 * Looks up three views by id in a fragment's root view, anew on every access; requireView throws
 * while the fragment has no view.
 */
package kotlinx.android.synthetic.main.fragment_wiki_details

import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import com.coyoapp.messenger.android.views.InputBox
import com.coyoapp.messenger.android.views.SocialComponents2
import com.coyoapp.wwinside.engage.android.R

val Fragment.fragmentContainer: NestedScrollView get() = requireView().findViewById(R.id.fragmentContainer)
val Fragment.socialComponents2: SocialComponents2 get() = requireView().findViewById(R.id.socialComponents2)
val Fragment.inputBox: InputBox get() = requireView().findViewById(R.id.inputBox)
