package actions

/** The timeline item an action applies to. */
data class TimelineItemTarget(val id: String)
