package com.coyoapp.messenger.android.io.persistence.data

sealed class WidgetSettings {
    data class ButtonWidgetSettings(val text: String?, val link: String?) : WidgetSettings()
    data class ImageWidgetSettings(val link: String?) : WidgetSettings()
    data class VideoWidgetSettings(val url: String?) : WidgetSettings()
}

data class TeaserSlide(val headline: String?, val url: String?)

/** Ids of the search filters that exclude all others: everything, and no filter. */
enum class FilterDefaultIds { ALL, NA }
