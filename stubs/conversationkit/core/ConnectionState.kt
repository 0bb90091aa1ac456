// Stand-in for the conversation kit's connection states (outside SDK), written from its callers.
package core

/**
 * The device network link (CONNECTED, DISCONNECTED) and the realtime link (the *_REALTIME states).
 */
enum class ConnectionState {
    CONNECTED,
    DISCONNECTED,
    CONNECTED_REALTIME,
    DISCONNECTED_REALTIME,
}
