/*
 * Received models for sign-in providers, language names and video preview URLs.
 */
package com.coyoapp.messenger.android.io.model.receive

data class AuthProvider(val name: String, val url: String)

data class LanguagesResponse(val language: String, val name: String)

data class VideoPreviewResponse(val url: String?)
