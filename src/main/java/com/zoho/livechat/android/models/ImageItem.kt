package com.zoho.livechat.android.models

import java.io.File

/** One page of the image viewer: a chat's image message and its file on the device. */
data class ImageItem(
    val messageId: String,
    val file: File,
    val fileName: String?,
    val time: Long
)
