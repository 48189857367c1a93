/*
 * Makes app.resource.Resource available under the pages package.
 */
package app.pages

typealias Resource<T> = app.resource.Resource<T>
