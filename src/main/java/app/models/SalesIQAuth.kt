package app.models

/**
 * The credentials a visitor is authenticated with; each kind of auth gives its token.
 */
abstract class SalesIQAuth {
    abstract val token: String
}
