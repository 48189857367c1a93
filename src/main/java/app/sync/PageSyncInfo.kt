package app.sync

/** A row of a paged page-sync query: a page and when it was last synced. */
data class PageSyncInfo(val id: String, val type: String?, val lastSync: Long?)

data class PageSyncSummary(val id: String, val status: String?, val type: String)
