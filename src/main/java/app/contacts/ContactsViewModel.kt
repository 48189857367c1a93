/*
 * Makes the contacts view model reachable under the app.contacts package.
 */
package app.contacts

typealias ContactsViewModel = contacts.ContactsViewModel
