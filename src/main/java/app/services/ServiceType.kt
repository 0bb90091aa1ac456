package app.services

/** The services whose operator availability is asked for; the value is its name on the server. */
enum class ServiceType(val value: String) {
    Chat("chat"),
    Call("call")
}
