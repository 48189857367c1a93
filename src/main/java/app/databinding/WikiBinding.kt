/*
 * Gives the wiki screen's binding class a shorter name in this package.
 */
package app.databinding

typealias WikiBinding = com.coyoapp.messenger.android.databinding.FragmentWikiAppBinding
