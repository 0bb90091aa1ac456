package com.zoho.livechat.android.modules.core.domain.entities

/** The chat channel the visitor talks through. Minimal for now: only the type is named so far. */
class Channel
