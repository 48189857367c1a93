/*
 * An open base for more-option entries; ShareOptionItem is one subtype.
 */
package moreoptions

open class MoreOptionItem

class ShareOptionItem : MoreOptionItem()
