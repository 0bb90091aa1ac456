package app.models

/**
 * Whether an authentication registers a new visitor or signs in one the server knows.
 */
enum class AuthenticationType(val value: String) {
    Register("register"),
    Login("login"),
}
