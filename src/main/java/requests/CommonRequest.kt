package requests

/** A read from the chat server: the [path] of the resource, under the server's base URL. */
class CommonRequest(val path: String)
