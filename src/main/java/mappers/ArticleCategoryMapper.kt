package mappers

import com.zoho.livechat.android.modules.knowledgebase.data.datasources.remote.entities.ArticleCategoryResponse
import com.zoho.livechat.android.modules.knowledgebase.ui.entities.ResourceCategory
import utils.asJsonObjectOrNull
import utils.asStringOrNull

/**
 * Maps a remote response straight to a UI category without the stored entity. No language is
 * checked, so the name follows the JSON object's entry order and is null when there are no
 * translations. articlesModifiedTime is copied without longOrZero.
 */
internal fun ArticleCategoryResponse.toResourceCategory(): ResourceCategory {
    // The name is taken from the first translation entry
    val name = this.nameTranslations
        ?.asJsonObjectOrNull()
        ?.entrySet()?.firstOrNull()?.value
        ?.asJsonObjectOrNull()
        ?.get("name")
        ?.asStringOrNull()

    return ResourceCategory(
        id = id,
        articlesCount = articlesCount,
        articlesModifiedTime = articlesModifiedTime,
        childrenCount = childrenCount,
        departmentId = departmentId,
        order = order,
        parentCategoryId = parentCategoryId,
        name = name
    )
}

internal fun List<ArticleCategoryResponse>.toResourceCategories(): List<ResourceCategory> =
    map { it.toResourceCategory() }
