package com.zoho.livechat.android.modules.knowledgebase.data.datasources.local.entities

/**
 * A stored article: plain columns, nested parts kept as their JSON text. [ratedType] (the
 * visitor's rating) and [readTime] (when the visitor last opened it) are known only locally.
 */
data class ArticleEntity(
    val id: String,
    val categoryId: String?,
    val categoryName: String?,
    val title: String?,
    val titles: String?,
    val type: String?,
    val enabled: Boolean?,
    val channels: String?,
    val creator: String?,
    val modifier: String?,
    val departmentId: String?,
    val language: String?,
    val createdTime: Long?,
    val modifiedTime: Long?,
    val publicUrl: String?,
    val publishedTitle: String?,
    val stats: String?,
    val content: String?,
    val ratedType: String?,
    val readTime: Long? = null
)
