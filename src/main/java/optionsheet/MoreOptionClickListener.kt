/*
 * Callback for a chosen more-option entry of any MoreOptionItem subtype.
 */
package optionsheet

import moreoptions.MoreOptionItem

interface MoreOptionClickListener {
    fun <T : MoreOptionItem> onMoreOptionClicked(moreOptionItem: T)
}
