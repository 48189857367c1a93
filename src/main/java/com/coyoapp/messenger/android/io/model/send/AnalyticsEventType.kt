/*
 * Analytics event types; WIKI_ARTICLE is the only one defined.
 */
package com.coyoapp.messenger.android.io.model.send

enum class AnalyticsEventType { WIKI_ARTICLE }
