/*
 * Makes the entity TimelineItem usable under the model package's name.
 */
package model

typealias TimelineItem = app.entity.TimelineItem
