package model

/** A user as lists show it (a projection of the contact table). */
data class User(val id: String, val displayName: String?)
