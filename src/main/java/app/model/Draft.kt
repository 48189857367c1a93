/*
 * Makes the entity Draft type available under the model package.
 */
package app.model

typealias Draft = app.entity.Draft
