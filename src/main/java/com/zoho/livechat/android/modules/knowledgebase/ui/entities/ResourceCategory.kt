package com.zoho.livechat.android.modules.knowledgebase.ui.entities

/**
 * A category as the screens show it.
 */
data class ResourceCategory(
    val id: String,
    val articlesCount: Int?,
    val articlesModifiedTime: Long?,
    val childrenCount: Int?,
    val departmentId: String?,
    val order: Int?,
    val parentCategoryId: String?,
    val name: String?
)
