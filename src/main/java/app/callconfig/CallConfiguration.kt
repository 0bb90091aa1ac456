package app.callconfig

/** What the call screen needs to join an answered call. */
data class CallConfiguration(
    val appName: String,
    val appLabel: String?,
    val packageName: String,
    val clientOtp: String?,
    val conferenceKey: String?,
    val userId: String?,
    val conversationId: String?,
    val mediaId: String?,
    val title: String,
    val recordingType: String?,
    val accessToken: String
)
