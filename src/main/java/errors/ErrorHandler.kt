/*
 * Alias only: errors.ErrorHandler and app.errors.ErrorHandler are the same type.
 */
package errors

typealias ErrorHandler = app.errors.ErrorHandler
