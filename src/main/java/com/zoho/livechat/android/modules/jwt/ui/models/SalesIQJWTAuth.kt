package com.zoho.livechat.android.modules.jwt.ui.models

import androidx.annotation.Keep
import auth.ConversationFieldRepository

@Keep
class SalesIQJWTAuth constructor(override var token: String) : ConversationFieldRepository()
