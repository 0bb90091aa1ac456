/*
 * Turns stored category entities into UI categories field by field, passing articlesModifiedTime
 * through longOrZero. enabled and language are not carried over.
 */
package mappers

import com.zoho.livechat.android.modules.knowledgebase.data.datasources.local.entities.ArticleCategoryEntity
import com.zoho.livechat.android.modules.knowledgebase.ui.entities.ResourceCategory
import utils.longOrZero

internal fun ArticleCategoryEntity.toResourceCategory(): ResourceCategory {
    return ResourceCategory(
        id = id,
        articlesCount = articlesCount,
        articlesModifiedTime = longOrZero(articlesModifiedTime),
        childrenCount = childrenCount,
        departmentId = departmentId,
        order = order,
        parentCategoryId = parentCategoryId,
        name = name
    )
}

internal fun List<ArticleCategoryEntity>.toResourceCategories(): List<ResourceCategory> {
    return map { it.toResourceCategory() }
}
