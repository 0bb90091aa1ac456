// Stand-in for the SDK's messaging settings model (outside SDK), written from its callers.
package zendesk.android.settings.internal.model

/**
 * a() brand, b() description, c() enabled, d() integration id, e() logo URL, g() title.
 */
data class NativeMessagingDto(
    private val integrationId: String?,
    private val enabled: Boolean,
    private val brand: BrandDto? = null,
    private val title: String? = null,
    private val description: String? = null,
    private val logoUrl: String? = null,
) {
    fun a(): BrandDto? = brand

    fun b(): String? = description

    fun c(): Boolean = enabled

    fun d(): String? = integrationId

    fun e(): String? = logoUrl

    fun g(): String? = title
}

/**
 * f() is the brand's name.
 */
data class BrandDto(
    private val name: String?,
) {
    fun f(): String? = name
}
