/*
 * Lets WikiAppRepository be referred to as WikiArticleRepository.
 */
package repository

typealias WikiArticleRepository = app.wiki.WikiAppRepository
