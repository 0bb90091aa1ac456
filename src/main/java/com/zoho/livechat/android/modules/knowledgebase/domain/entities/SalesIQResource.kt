package com.zoho.livechat.android.modules.knowledgebase.domain.entities

/**
 * A knowledge-base resource handed to the host app and the resource lists: a category, or an
 * article's data.
 */
sealed class SalesIQResource {
    data class Category(
        val id: String,
        val articlesCount: Int?,
        val childrenCount: Int?,
        val departmentId: String?,
        val enabled: Boolean?,
        val order: Int?,
        val parentCategoryId: String?,
        val name: String?
    ) : SalesIQResource()

    data class Data(
        val id: String,
        val title: String?,
        val stats: Stats?
    ) : SalesIQResource()

    data class Stats(val viewed: Int, val liked: Int, val disliked: Int)
}
