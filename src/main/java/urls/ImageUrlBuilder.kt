package urls

import app.repository.SettingsRepository
import com.zoho.livechat.android.utils.LiveChatUtil

/** The server's URLs of user pictures. */
object ImageUrlBuilder {
    /** The picture of the operator (or, when [isVisitor], the visitor) [userId]. */
    @JvmStatic
    fun build(userId: String, isVisitor: Boolean): String =
        SettingsRepository.getInstance().baseUrl + "visitor/v2/" + LiveChatUtil.getScreenName() +
            (if (isVisitor) "/visitors/" else "/operators/") + userId + "/photo"
}
