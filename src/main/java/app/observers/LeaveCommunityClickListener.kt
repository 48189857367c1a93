/*
 * Handles a tap by asking the details view model to leave the community; a null community makes
 * the tap do nothing.
 */
package app.observers

import android.view.View
import app.communities.CommunityDetailsFragment
import com.coyoapp.messenger.android.io.persistence.data.Community

class LeaveCommunityClickListener(
  private val fragment: CommunityDetailsFragment,
  private val community: Community?
) : View.OnClickListener {
  override fun onClick(v: View) {
    community?.let { fragment.viewModel.leave(it.id) }
  }
}
