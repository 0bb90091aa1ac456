package com.zoho.livechat.android.modules.knowledgebase.data.datasources.local.entities

/**
 * A stored category (section) of articles, its name in the language it was fetched in.
 */
data class ArticleCategoryEntity(
    val id: String,
    val name: String?,
    val articlesCount: Int?,
    val articlesModifiedTime: Long?,
    val childrenCount: Int?,
    val departmentId: String?,
    val enabled: Boolean?,
    val order: Int?,
    val parentCategoryId: String?,
    val language: String? = null
)
