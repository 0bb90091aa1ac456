package com.zoho.livechat.android.modules.common.ui.result.entities

/** An error a screen gets back from a step it asked for. */
class SalesIQError(message: String) : Exception(message)
