/*
 * Makes model.User available under the name app.model.User.
 */
package app.model

typealias User = model.User
