/*
 * Forwards a suspending fetch of one section, with its locale and forceRefresh flag, to the
 * repository unchanged.
 */
package articles.usecase

import articles.repository.ArticlesRepository

class ArticleSectionUseCase(private val repository: ArticlesRepository) {
    suspend fun fetchSection(sectionId: String?, locale: String?, forceRefresh: Boolean) =
        repository.fetchSection(sectionId, locale, forceRefresh)
}
