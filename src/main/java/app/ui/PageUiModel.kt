package app.ui

import com.coyoapp.messenger.android.io.persistence.data.Page

/** One row of the page search list. */
data class PageUiModel(val page: Page)
