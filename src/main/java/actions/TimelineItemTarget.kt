/*
 * Value type that names a timeline item by its id.
 */
package actions

data class TimelineItemTarget(val id: String)
