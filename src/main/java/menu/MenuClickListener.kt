/*
 * Handles the toolbar's wikiShare item by running WikiShareOption for the fragment's app and
 * selected article; any other item is left unhandled.
 */
package menu

import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import app.wiki.WikiDetailsFragment
import app.wiki.WikiShareOption
import com.coyoapp.wwinside.engage.android.R
import moreoptions.ShareOptionItem

class MenuClickListener(private val fragment: WikiDetailsFragment) : Toolbar.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem): Boolean {
        if (item.itemId != R.id.wikiShare) return false
        // The item counts as handled even while no app or article is loaded, and then nothing is
        // shared.
        val app = fragment.appResponse ?: return true
        val article = fragment.selectedArticle ?: return true
        WikiShareOption(fragment, app, article).onMoreOptionClicked(ShareOptionItem())
        return true
    }
}
