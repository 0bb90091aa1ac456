/*
 * Copies stored category entities into SalesIQResource.Category values field by field.
 * articlesModifiedTime and language are dropped, while enabled is kept, unlike the UI category
 * mapping.
 */
package mappers

import com.zoho.livechat.android.modules.knowledgebase.data.datasources.local.entities.ArticleCategoryEntity
import com.zoho.livechat.android.modules.knowledgebase.domain.entities.SalesIQResource

fun ArticleCategoryEntity.toSalesIQResource(): SalesIQResource.Category =
    SalesIQResource.Category(
        id = id,
        articlesCount = articlesCount,
        childrenCount = childrenCount,
        departmentId = departmentId,
        enabled = enabled,
        order = order,
        parentCategoryId = parentCategoryId,
        name = name
    )

fun List<ArticleCategoryEntity>.toSalesIQResources(): List<SalesIQResource.Category> =
    map { it.toSalesIQResource() }
