package com.zoho.livechat.android.models

/**
 * An article as the component hands it out: counts and times are plain numbers, 0 when unknown.
 */
data class SalesIQArticle(
    val id: String,
    val title: String?,
    val categoryId: String?,
    val categoryName: String?,
    val viewCount: Int,
    val likeCount: Int,
    val dislikeCount: Int,
    val departmentId: String?,
    val createdAt: Long,
    val modifiedTime: Long,
    val content: String?,
    val rating: Int,
    val creatorName: String?
)
