/*
 * Wraps a single Page as a data class value.
 */
package app.ui

import com.coyoapp.messenger.android.io.persistence.data.Page

data class PageUiModel(val page: Page)
