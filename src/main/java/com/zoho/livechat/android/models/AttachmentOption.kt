package com.zoho.livechat.android.models

import androidx.annotation.DrawableRes

/** One entry of the attachment chooser: its label and its icon. */
data class AttachmentOption(val title: String, @DrawableRes val iconResId: Int)
