/*
 * A user's id with an optional display name.
 */
package model

data class User(val id: String, val displayName: String?)
