/*
 * Checks ChatError.from, which maps a numeric code and a module to a shared error instance
 * carrying a code and a message resource. Known codes map to their own error. Unknown or null
 * codes fall back to an error chosen by module.
 */
package chat.errors

import org.robolectric.RuntimeEnvironment
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChatErrorTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun codeMapsToItsErrorAndMessage() {
        val error = ChatError.from(1027, ChatError.Module.Messages)
        // 1027 with Messages resolves to the single shared instance, so identity is checked, not
        // equality.
        assertSame(FileUploadSizeLimitExceeded.INSTANCE, error)
        assertEquals(1027, error.code)
        assertEquals("The file is larger than the allowed size.", context.getString(error.messageRes))
    }

    @Test
    fun unknownCodeFallsBackByModule() {
        // 4242 is unknown, so Messages falls back to MessageSendingFailed. A null code with Widget
        // and -1 with Trigger give those modules' fallbacks.
        assertSame(MessageSendingFailed.INSTANCE, ChatError.from(4242, ChatError.Module.Messages))
        assertSame(GeneralWidgetError.INSTANCE, ChatError.from(null as Int?, ChatError.Module.Widget))
        assertEquals(GeneralError.INSTANCE, ChatError.from(-1, ChatError.Module.Trigger))
    }
}
