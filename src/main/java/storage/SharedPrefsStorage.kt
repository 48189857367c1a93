/*
 * Makes app.prefs.SharedPrefsStorage available under the storage package.
 */
package storage

typealias SharedPrefsStorage = app.prefs.SharedPrefsStorage
