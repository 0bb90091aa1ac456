/*
 * Supplies a SalesIQAuth whose overridden token is a mutable constructor property.
 */
package com.zoho.livechat.android.modules.jwt.ui.models

import androidx.annotation.Keep
import app.models.SalesIQAuth

/**
 * Keeps shrinkers from removing or renaming this class.
 */
@Keep
class SalesIQJWTAuth constructor(override var token: String) : SalesIQAuth()
